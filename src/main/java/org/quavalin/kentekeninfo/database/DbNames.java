/*
 * Table and column names of the single kenteken table. DbHandler and DbHelper implement this
 * interface to use the constants unqualified, so a renamed column affects both table creation and
 * every query.
 */
package org.quavalin.kentekeninfo.database;

public interface DbNames {
	
	// Tabellen
	public static final String TABLE_KENTEKEN					= "table_kenteken";

	// Fields
	public static final String KENTEKEN_ID						= "table_kentekenid";
	public static final String KENTEKEN_PLAAT					= "table_kentekenplaat";
	public static final String KENTEKEN_MERK					= "table_kentekenmerk";
	public static final String KENTEKEN_MODEL					= "table_kentekenmodel";
	public static final String KENTEKEN_SOORT					= "table_kentekensoort";
	public static final String KENTEKEN_FAVORIET			= "table_kentekenfavoriet";
	public static final String KENTEKEN_TIMESTAMP			= "table_kentekentimestamp";
	public static final String KENTEKEN_DATA					= "table_kentekendata";
}
