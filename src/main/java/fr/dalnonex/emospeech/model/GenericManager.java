package fr.dalnonex.emospeech.model;

import fr.dalnonex.emospeech.util.exception.ESException;

import java.io.Serializable;
import java.util.List;

/**
 * Generic store contract: T is the entity type and PK its serializable primary key type.
 */
public interface GenericManager<T , PK extends Serializable>
{
    /**
    * Gets all records.
    * @return List of populated objects
    */
   List<T> getAll() throws ESException;

   /**
    * Gets a record for the given id from the persistent store
    * @param id the identifier for the object
    * @return a populated object or null if the tuple does not exist
    */
   T get(PK id) throws ESException;

   /**
    * Checks for existence of an object of type T using the id arg in the persistent store.
    * @param id the identifier for the object
    * @return - true if it exists, false if it doesn't
    */
   boolean exists(PK id) throws ESException;

   /**
    * Saves a record or updates it in the persistent store if it exists.
    * @param object the object to save
    * @return the persisted object
    */
   T save(T object) throws ESException;

   /**
    * Remove an object from the persistent store
    * @param id the identifier (primary key) of the object to remove
    */
   void remove(PK id) throws ESException;
}
