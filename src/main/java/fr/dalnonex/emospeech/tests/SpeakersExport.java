/*
 * Inserts the speakers used by the scripted dialogues: three Speaker rows typed P and six Employee
 * rows typed E, each Employee also given a job position. Every save goes into the one transaction
 * begun at the start, which is committed once at the end. Each speaker is built in its own try
 * block, so an ESException from one is printed and the others are still saved.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.model.Employee;
import fr.dalnonex.emospeech.model.Speaker;
import fr.dalnonex.emospeech.util.exception.ESException;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

public class SpeakersExport {
    
    public static void main(String[] args)
    {
        System.out.println("creating Hibernate config");
        HibernateUtil.beginTransaction();
        
        System.out.println("creating speakers");

        try {
            Speaker spk1 = new Speaker();
            spk1.setName("Ben");
            // Sex and SpeakerType values are looked up by constant name; a name with no matching
            // constant throws IllegalArgumentException, which these catch blocks do not handle.
            spk1.setSex(Speaker.Sex.valueOf("M"));
            Speaker.SpeakerType spkType = Enum.valueOf(Speaker.SpeakerType.class, "P");
            spk1.setType(spkType);
            
            HibernateUtil.getSession().save(spk1);
        } catch (ESException ex) {
            ex.printStackTrace();
        }
    
        try {
            Speaker spk2 = new Speaker();
            spk2.setName("Lucas");
            spk2.setSex(Speaker.Sex.valueOf("M"));
            // Naming the constant directly picks the same value that Enum.valueOf returns for "P"
            // in the blocks before and after.
            spk2.setType(Speaker.SpeakerType.P);
            
            HibernateUtil.getSession().save(spk2);
        } catch (ESException ex) {
            ex.printStackTrace();
        }

        try {
            Speaker spk3 = new Speaker();
            spk3.setName("Julie");
            spk3.setSex(Speaker.Sex.valueOf("F"));
            spk3.setType(Enum.valueOf(Speaker.SpeakerType.class, "P"));
            
            HibernateUtil.getSession().save(spk3);
        } catch (ESException ex) {
            ex.printStackTrace();
        }

        try {
            // Employee rows also take a position string, and they are typed E, while the three
            // speakers above are typed P.
            Employee empl1 = new Employee();
            empl1.setName("M.Jasper");
            empl1.setSex(Speaker.Sex.valueOf("M"));
            empl1.setType(Enum.valueOf(Speaker.SpeakerType.class, "E"));
            empl1.setPosition("directeur");
            
            HibernateUtil.getSession().save(empl1);
        } catch (ESException ex) {
            ex.printStackTrace();
        }

        try {
            Employee empl2 = new Employee();
            empl2.setName("Samir");
            empl2.setSex(Speaker.Sex.valueOf("M"));
            empl2.setType(Enum.valueOf(Speaker.SpeakerType.class, "E"));
            empl2.setPosition("concepteur de produit");
            
            HibernateUtil.getSession().save(empl2);
        } catch (ESException ex) {
            ex.printStackTrace();
        }

        try {
            Employee empl3 = new Employee();
            empl3.setName("Mélissa");
            empl3.setSex(Speaker.Sex.valueOf("F"));
            empl3.setType(Enum.valueOf(Speaker.SpeakerType.class, "E"));
            empl3.setPosition("responsable d'îlot de production");
            
            HibernateUtil.getSession().save(empl3);
        } catch (ESException ex) {
            ex.printStackTrace();
        }

        try {
            Employee empl4 = new Employee();
            empl4.setName("Preparateur1");
            empl4.setSex(Speaker.Sex.valueOf("M"));
            empl4.setType(Enum.valueOf(Speaker.SpeakerType.class, "E"));
            empl4.setPosition("préparateur matière");
            
            HibernateUtil.getSession().save(empl4);
        } catch (ESException ex) {
            ex.printStackTrace();
        }

        try {
            Employee empl5 = new Employee();
            empl5.setName("Serge");
            empl5.setSex(Speaker.Sex.valueOf("M"));
            empl5.setType(Enum.valueOf(Speaker.SpeakerType.class, "E"));
            empl5.setPosition("technicien QHSE");
            
            HibernateUtil.getSession().save(empl5);
        } catch (ESException ex) {
            ex.printStackTrace();
        }
        
        try {
            Employee empl6 = new Employee();
            empl6.setName("Sophia");
            empl6.setSex(Speaker.Sex.valueOf("F"));
            empl6.setType(Enum.valueOf(Speaker.SpeakerType.class, "E"));
            empl6.setPosition("opérateur en décoration");
            
            HibernateUtil.getSession().save(empl6);
        } catch (ESException ex) {
            ex.printStackTrace();
        }
        
        // This single commit writes all the speakers saved above; nothing is committed before it.
        HibernateUtil.commitTransaction();
        HibernateUtil.closeSession();
        
        System.out.println("transaction successful!!!");
    }
}
