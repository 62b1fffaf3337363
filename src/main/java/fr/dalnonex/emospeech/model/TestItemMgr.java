package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

/**
 * Look for test item in the DB
 */
public class TestItemMgr {

	/**
	 * Returns the test items linked to a given dialogue act,
	 * excluding exercise type 12
	 * 
	 * @param dialogueAct the dialogue act to look up
	 * @return the matching test items
	 */
	public List<TestItem> getTestItemsbyDAct(String dialogueAct) {
		List<TestItem> items = new ArrayList<TestItem>();

		// A transaction is opened but never committed; only the session is closed afterwards.
		Session session = HibernateUtil.beginTransaction();

		// Native SQL over both tables; rows with exercise type 12 are left out.
		SQLQuery query = session
				.createSQLQuery("select ti.* from testItemDAct tda, testItem ti  where ti.testItem_Id = tda.testItem_Id and tda.dialog_act=:dAct and ti.exerciseType_id!=12");
		query.setString("dAct", dialogueAct);
		List result = query.addEntity("te", TestItem.class).list();
		
		for (Object item : result) {
			TestItem tItem = (TestItem) item;
			items.add(tItem);
		}
		// Items are returned after the session closes, so their lazy DAct link may no longer load.
		HibernateUtil.closeSession();
		return items;
	}
}
