/*
 * Process-wide holder of the catalog mode and the opened category, shared by catalog activities so
 * both survive between screens.
 */
package si.quasara.androidpos.activity.order;

import si.quasara.androidpos.PosApplication;

public class CatalogModePreference {
	private static CatalogModePreference instance;
	
	public enum CatalogMode {CATEGORIES, SHORTCUTS}; 
	
	private CatalogMode mode;
	
	private Long catalogCategoryId;

	private CatalogModePreference() {
		// The starting mode is categories when the catalog is shown, otherwise shortcuts.
		mode = PosApplication.getInstance().getSettings().isShowCatalog() ? CatalogMode.CATEGORIES : CatalogMode.SHORTCUTS;
	}
	
	public static CatalogModePreference getInstance() {
		// Created lazily; this check is not synchronized.
		if (instance == null) {
			instance = new CatalogModePreference();
		}
		return instance;
	}

	public synchronized boolean isShortcuts() {
		return mode.equals(CatalogMode.SHORTCUTS);
	}

	public synchronized void setMode(final CatalogMode mode) {
		this.mode = mode;
	}

	public synchronized void resetCatalogCategoryId() {
		this.catalogCategoryId = null;
	}

	public synchronized void reset() {
		// Drops the singleton, so the next getInstance reads the settings again.
		instance = null;
	}

	public synchronized void setCatalogCategoryId(Long catalogCategoryId) {
		this.catalogCategoryId = catalogCategoryId;
	}

	public synchronized boolean isCategorySet() {
		return this.catalogCategoryId != null;
	}
	

	public Long getCatalogCategoryId() {
		return catalogCategoryId;
	}
	
}
