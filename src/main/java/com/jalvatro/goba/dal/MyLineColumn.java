/*
 * Column names matching the tb_myline table that SQLiteHelper creates.
 */
package com.jalvatro.goba.dal;

public class MyLineColumn
{
	public static final String ID = "_id";
	public static final String NAME = "name";
	public static final String PIC = "pic";
	public static final String LINEID = "lineid";
}
