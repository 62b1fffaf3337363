/*
 * Maps the testItemDAct table, which gives a TestItem its dialogue act string. Under the property
 * access set by the getter @Id, its key is testItem_Id, which holds the same value as the
 * TestItem's key. @PrimaryKeyJoinColumn makes this entity the owning side of the one-to-one link.
 */
package fr.dalnonex.emospeech.model;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.OneToOne;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

@Entity
@Table(name = "testItemDAct")
public class TestItemDAct {
	private Long testItemId;
	@Column(name="dialog_act")
	private String dialogact;
	private TestItem testItem;

	public TestItemDAct() {
		super();
	}
	public void setTestItem_id(Long testItem_id) {
		this.testItemId = testItem_id;
	}

	/**
	 * The key is not generated, so the caller must set it to the id of an already saved TestItem
	 * before persisting.
	 */
	@Id
	@Column(name = "testItem_Id")
	public Long getTestItem_id() {
		return testItemId;
	}

	public void setDialog_act(String dialog_act) {
		this.dialogact = dialog_act;
	}

	public String getDialog_act() {
		return dialogact;
	}

	public void setTestItem(TestItem testItem) {
		this.testItem = testItem;
	}

	@OneToOne(fetch = FetchType.LAZY)
	@PrimaryKeyJoinColumn
	public TestItem getTestItem() {
		return testItem;
	}

}
