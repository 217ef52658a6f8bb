package com.braravio._form.events;

import com.braravio.data.SearchParams;
import com.braravio.entity.BraravioEntitySchema;

import java.util.List;

import org.springframework.context.ApplicationEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Carries what the export listener needs: the primary key of the export record to load, extra
 * search filters, the entity class to query and the schema used to resolve header paths.
 */
public class BraravioExportEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private String exportPk;
	private List<SearchParams> searchparams;
	private Class entityClass;
	private BraravioEntitySchema schema;
	// The login of the publishing (request) thread, for the listener's background thread.
	private final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
	
	/**
	 * The source goes to ApplicationEvent, which rejects a null source with
	 * IllegalArgumentException.
	 */
	public BraravioExportEvent(final Object source, String exportPk, List<SearchParams> searchparams, 
			Class entityClass , BraravioEntitySchema schema) {
		super(source);
		
		setExportPk(exportPk);
		// The list is kept by reference, so the listener sees later changes a publisher makes to
		// it.
		setSearchparams(searchparams);
		setEntityClass(entityClass);
		setSchema(schema);
	}

	/**
	 * Gets ExportPk.
	 *
	 * @return the exportPk
	 */
	public String getExportPk() {
		return exportPk;
	}

	/**
	 * Sets ExportPk.
	 *
	 * @param exportPk the exportPk to set
	 */
	public void setExportPk(String exportPk) {
		this.exportPk = exportPk;
	}

	/**
	 * Gets Searchparams.
	 *
	 * @return the searchparams
	 */
	public List<SearchParams> getSearchparams() {
		return searchparams;
	}

	/**
	 * Sets Searchparams.
	 *
	 * @param searchparams the searchparams to set
	 */
	public void setSearchparams(List<SearchParams> searchparams) {
		this.searchparams = searchparams;
	}

	/**
	 * Gets EntityClass.
	 *
	 * @return the entityClass
	 */
	public Class getEntityClass() {
		return entityClass;
	}

	/**
	 * Sets EntityClass.
	 *
	 * @param entityClass the entityClass to set
	 */
	public void setEntityClass(Class entityClass) {
		this.entityClass = entityClass;
	}

	/**
	 * Gets Schema.
	 *
	 * @return the schema
	 */
	public BraravioEntitySchema getSchema() {
		return schema;
	}

	/**
	 * Sets Schema.
	 *
	 * @param schema the schema to set
	 */
	public void setSchema(BraravioEntitySchema schema) {
		this.schema = schema;
	}

	/**
	 * Gets Authentication.
	 *
	 * @return the authentication of the publishing thread
	 */
	public Authentication getAuthentication() {
		return authentication;
	}

}
