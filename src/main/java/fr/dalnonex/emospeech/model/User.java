package fr.dalnonex.emospeech.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * A user of the system: the wizard (id 1), the autonomous system (2), the QA system (6) and the
 * students. The password column is encrypted two-way with the encryptor HibernateUtil registers as
 * "hibernateEncryptor", so it is read back in clear and compared by UserMgr.
 */
@Entity
@Table(name = "user")
@TypeDef(name = "encryptedString", typeClass = org.jasypt.hibernate.type.EncryptedStringType.class,
		parameters = @Parameter(name = "encryptorRegisteredName", value = "hibernateEncryptor"))
public class User implements Serializable {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id", unique = true, nullable = false, insertable = false, updatable = false)
	private Long id;

	private String login;

	/**
	 * Stored encrypted and held in clear in the entity. The "hibernateEncryptor" encryptor must be
	 * registered before the first load or save.
	 */
	@Type(type = "encryptedString")
	private String password;

	/**
	 * The id is normally generated by the database (IDENTITY).
	 */
	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}
}
