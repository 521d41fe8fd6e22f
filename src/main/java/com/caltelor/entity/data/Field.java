/*
 * Holds one named, typed field value; the static one-letter codes are the type codes that
 * PublicMethod compares case-insensitively, and PKFIELD is the value that marks a mapping as a key
 * field.
 */
package com.caltelor.entity.data;

public class Field {
	
	/**主键*/
	public static String PKFIELD = "Y";
	public static String CHAR = "C";
	public static String INTEGER = "I";
	public static String FLOAT = "F";
	public static String REAL = "R";
	public static String NUMBER = "N";
	public static String DATE = "D";
	public static String TIMESTAMP = "T";
	
	private String fieldName;
	private String fieldType;
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldType() {
		return fieldType;
	}
	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
	/**字段值*/
	private Object fieldValue = null;

	public Object getFieldValue() {
		return fieldValue;
	}
	/**
	 * Any non-null value is kept as its toString() text, so getFieldValue returns a String or
	 * null; for example, an Integer 5 from stringToObject is read back as "5".
	 */
	public void setFieldValue(Object fieldValue) {
		if (fieldValue != null){
			this.fieldValue = fieldValue.toString();
		}else{
			this.fieldValue = fieldValue;
		}
	}	
}
