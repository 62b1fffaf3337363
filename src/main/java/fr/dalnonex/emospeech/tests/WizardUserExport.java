/*
 * Creates one user account through UserMgr within a Hibernate transaction and prints whether a
 * user came back.
 */
package fr.dalnonex.emospeech.tests;

import fr.dalnonex.emospeech.model.User;
import fr.dalnonex.emospeech.model.UserMgr;
import fr.dalnonex.emospeech.util.hibernate.HibernateUtil;

public class WizardUserExport {

    public static void main(String[] args) {
        User user;

        System.out.println("creating Hibernate config");
        HibernateUtil.beginTransaction();
        
        UserMgr userMgr = new UserMgr();
        user = userMgr.createUser("studentArte03", "arte03");

        // A null result from createUser prints "false". The session is closed and the success line
        // printed in either case.
        if (user == null) {
            System.out.println("false");
        } else {
            System.out.println("true");
        }

        HibernateUtil.closeSession();
        System.out.println("transaction successful!!!");


    }
}
