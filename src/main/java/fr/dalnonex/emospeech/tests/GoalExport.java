/*
 * Seeds the Goal table with a fixed list of named goals, each with a French description. main
 * opens one transaction and creates one Goal per name, setting its name and description. Each goal
 * is saved into the current session, and all of them are committed together at the end. The names
 * written here are the ones DialConfExport later resolves with its "name in" query, so its goal
 * links depend on these rows being present first.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.model.Goal;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

/**
 * Class for exporting goals to the database
 */


public class GoalExport {

	/**
	 * Every goal follows the same steps: build it, set its name and description, and save it. The
	 * single commit and session close at the end cover all twenty-four goals.
	 */
	public static void main(String[] args) {

			System.out.println("creating Hibernate config");

			// open transaction
			HibernateUtil.beginTransaction();
			System.out.println("creating goal");

			// create a goal
			Goal g1 = new Goal();
			// The setters may throw ESException, which is only printed. The save below still runs
			// on the partly filled object.
			try {
				g1.setName("find_address");
				// The description is free text stored as given; only the name is used when
				// DialConfExport looks goals up.
				g1.setDescription("request de trouver l'adresse de l'entreprise de plasturgie");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			// The goal joins the session of the transaction opened above and is committed together
			// with the others at the end.
			HibernateUtil.getSession().save(g1);

			// create a goal
			Goal g2 = new Goal();
			try {
				g2.setName("first_step");
				g2.setDescription("informer quelle est la première chose à faire pour fabriquer la manette");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g2);

			// create a goal
			Goal g3 = new Goal();
			try {
				g3.setName("find_plans");
				g3.setDescription("informer où sont les plans de la manette");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g3);

			// create a goal
			Goal g4 = new Goal();
			try {
				// Several dialogues in DialConfExport attach this name, mandatory in some and
				// optional in others. They all reference this single row, because the flag lives
				// on the link, not on the Goal.
				g4.setName("inform_job");
				g4.setDescription("informer su le métier");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g4);

			// create a goal
			Goal g5 = new Goal();
			try {
				g5.setName("studies_job");
				g5.setDescription("connaître les études que l'on doit faire pour le métier");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g5);

			// create a goal
			Goal g6 = new Goal();
			try {
				g6.setName("staff_job");
				g6.setDescription("savoir qui peut faire le métier (homme, femme)");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g6);

			// create a goal
			Goal g7 = new Goal();
			try {
				g7.setName("security_policies");
				g7.setDescription("connaître les normes de sécurité");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g7);
			
			Goal g8 = new Goal();
			try {
				// "next_step" is attached by several dialogues, each through its own DialogueGoal
				// link to this one row.
				g8.setName("next_step");
				g8.setDescription("savoir quelle est la prochaine chose à faire");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g8);

			Goal g9 = new Goal();
			try {
				g9.setName("studies_enterprise");
				g9.setDescription("connaître les études pour travailler dans la plasturgie");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g9);

			Goal g10 = new Goal();
			try {
				g10.setName("staff_enterprise");
				g10.setDescription("savoir qui peut travailler dans la plasturgie (homme, femme)");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g10);

			Goal g11 = new Goal();
			try {
				// This goal and the next one are both listed as mandatory in the same dialogue
				// configuration of DialConfExport.
				g11.setName("manufacturing_reqs");
				g11.setDescription("savoir que pour fabriquer une pièce on a besoin d'un moule, d'une machine et de matière colorée");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g11);

			Goal g12 = new Goal();
			try {
				g12.setName("find_mold");
				g12.setDescription("savoir où sont les moules");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g12);

			Goal g13 = new Goal();
			try {
				g13.setName("inform_recycling");
				g13.setDescription("connaître le recyclage");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g13);

			Goal g14 = new Goal();
			try {
				g14.setName("request_machine");
				g14.setDescription("demander sur le moule et la machine");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g14);

			Goal g15 = new Goal();
			try {
				g15.setName("inform_engine");
				g15.setDescription("le monteur régleur va s'en charger de la fabrication de la pièce");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g15);

			Goal g16 = new Goal();
			try {
				g16.setName("inform_material_space");
				g16.setDescription("informer l'Espace Matières");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g16);

			Goal g17 = new Goal();
			try {
				g17.setName("todo_failure");
				g17.setDescription("informer que faire en cas de panne");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g17);

			Goal g18 = new Goal();
			try {
				g18.setName("request_help_material");
				g18.setDescription("demander aide ou pas le P.M à trouver la matière");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g18);

			Goal g19 = new Goal();
			try {
				g19.setName("quality_control");
				g19.setDescription("contrôler la qualité de la manette, la monter");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g19);

			Goal g20 = new Goal();
			try {
				g20.setName("todo_irreparable");
				g20.setDescription("informer que faire quand un équipement ne fonctionne plus (irréparable)");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g20);

			Goal g21 = new Goal();
			try {
				g21.setName("informer_elcomps");
				g21.setDescription("informer où sont les composants électroniques");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g21);

			Goal g22 = new Goal();
			try {
				g22.setName("informer_decoration");
				g22.setDescription("connaître la finition décoration");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g22);

			Goal g23 = new Goal();
			try {
				g23.setName("informer_end_manufacturing");
				g23.setDescription("informer qu' on finis la fabrication par conditionner le produit");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g23);

			Goal g24 = new Goal();
			try {
				g24.setName("informer_conditioner");
				g24.setDescription("informer que veut dire Conditionner le Produit");
			} catch (ESException ex) {
				ex.printStackTrace();
			}
			HibernateUtil.getSession().save(g24);

			// One commit covers all twenty-four saves. The success message prints only after
			// commitTransaction returns without throwing.
			HibernateUtil.commitTransaction();
			System.out.println("transaction successful!!!");
			// The session is closed only after the commit, since every save above belongs to it.
			HibernateUtil.closeSession();
	}
}
