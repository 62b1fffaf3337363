/*
 * Base manager whose five CRUD operations all forward unchanged to another GenericManager held in
 * genericMgr. EmployeeMgrImpl and GoalMgrImpl extend it and override each operation with their own
 * Hibernate queries.
 */
package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericManagerImpl<T, PK extends Serializable> implements GenericManager<T , PK > {
    
    /**
     * Created from getClass(), so log entries carry the name of the concrete subclass.
     */
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * Delegate that every method below forwards to.
     */
    protected GenericManager<T,PK> genericMgr;

    @Override
    public List<T> getAll() throws ESException {
        return genericMgr.getAll();
    }

    @Override
    public T get(PK id)throws ESException {
        return genericMgr.get(id);
    }

    @Override
   public boolean exists(PK id)throws ESException {
        return genericMgr.exists(id);
    }

    @Override
   public T save(T object)throws ESException {
        return genericMgr.save(object);
    }

    @Override
    public void remove(PK id)throws ESException {
         genericMgr.remove(id);
    }
}
