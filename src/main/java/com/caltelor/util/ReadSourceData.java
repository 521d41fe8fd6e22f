/*
 * Reads source data for a role into Table objects, one for each top-level RoleTable, with
 * configured child tables nested inside. getRoleSourceData queries each top-level table by the key
 * values passed in the parameter map. getSubTableSourceData then walks the child configuration
 * depth-first, and getRelationTableSourceData filters each child by the values in its parent's
 * rows. Each query collects its bind values in placeholder order and runs them through
 * executeQuery. Every Row holds one Field per RoleTableField in field-list order, and the writer
 * classes rely on that order when they read row fields by position.
 */
package com.caltelor.util;

import com.caltelor.entity.data.Field;
import com.caltelor.entity.data.Row;
import com.caltelor.entity.data.Table;
import com.caltelor.entity.role.Role;
import com.caltelor.entity.role.RoleParameter;
import com.caltelor.entity.role.RoleTable;
import com.caltelor.entity.role.RoleTableField;
import com.caltelor.util.db.DataBase;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ReadSourceData {

	/**
	 * Returns tables in the same order as role.getTableList(), each tagged with its RoleTable's
	 * oderid as tableid so the writers can find its configuration again. The parameter map needs
	 * an entry keyed by each top-level oderid; a missing entry throws before that table is
	 * queried.
	 */
	public static List<Table> getRoleSourceData(DataBase db,Role role,Map<String,RoleParameter> param) throws Exception{
		List<Table> tables = new ArrayList<Table>(0);
		List<RoleTable> tableList = role.getTableList();
		for(int i=0;i<tableList.size();i++){
			RoleTable roleTable = tableList.get(i);
			String sql = getSourceTableQuerySql(roleTable); 
			// The always-true condition lets every key condition below be appended the same way,
			// as " AND name=?".
			sql += " WHERE 1=1";
			if(!param.containsKey(roleTable.getOderid())){
				throw new Exception("缺少参数");
			}
			RoleParameter rp = param.get(roleTable.getOderid());
			List<Field> pkFields = rp.getPkFields();
			List<Object> values = new ArrayList<Object>(0);
			// Each key field adds one placeholder and one value in the same order, so
			// values.get(k) binds to placeholder k+1. For example, keys ID (INTEGER) and CODE
			// (CHAR) give "WHERE 1=1 AND ID=? AND CODE=?" with values [converted ID, CODE as
			// text]. Any other key type aborts the whole read.
			for(int j=0;j<pkFields.size();j++){
				Field field = pkFields.get(j);
				//根据字段对查询的sql进行封装
				if(Field.CHAR.equalsIgnoreCase(field.getFieldType())){
					// The column name comes from the configured source spelling, matched ignoring
					// case; an unknown key name throws.
					sql +=" AND " + getSourceFieldName(roleTable, field.getFieldName())+"=?";
					values.add(String.valueOf(field.getFieldValue()));
				}else if(Field.INTEGER.equalsIgnoreCase(field.getFieldType()) 
						|| Field.NUMBER.equalsIgnoreCase(field.getFieldType())
						|| Field.FLOAT.equalsIgnoreCase(field.getFieldType())
						|| Field.REAL.equalsIgnoreCase(field.getFieldType())){
					sql +=" AND " + getSourceFieldName(roleTable, field.getFieldName())+"=?";
					values.add(PublicMethod.stringToObject(field.getFieldValue(), field.getFieldType()));
				}else{
					throw new Exception("不支持的主键类型");
				}
			}
			//根据sql进行数据查询
			ResultSet rs = executeQuery(db, sql, values);
			Table table = new Table();
			table.setTableName(roleTable.getSourceTableName());
			table.setTableid(roleTable.getOderid());
			//遍历结果集放值
			List<RoleTableField> fieldList = roleTable.getFieldList();
			// Fields are built from the configured field list, not from result set metadata, so
			// every Row has the length and order of roleTable.getFieldList().
			while(rs.next()){
				Row row = new Row();
				for(int j=0;j<fieldList.size();j++){
					RoleTableField rtf = fieldList.get(j);
					Field field = new Field();
					field.setFieldName(rtf.getSourceFieldName());
					field.setFieldType(rtf.getSourceFieldType());
					field.setFieldValue(PublicMethod.getResultSetObject(rs,rtf.getSourceFieldName(),rtf.getSourceFieldType()));
					row.addField(field);
				}
				table.addRows(row);
			}
			rs.close();
			//递归遍历所有子表，并分析查询
			List<RoleTable> subTableList = roleTable.getSubTableList();
			// Child tables are read only after the parent's rows are collected, because their
			// conditions are built from those rows.
			for(int j=0;j<subTableList.size();j++){
				RoleTable rt = subTableList.get(j);
				getSubTableSourceData(db, table, rt);
			}
			tables.add(table);
		}
		return tables;
	}
	/**
	 * 递归获得子表数据
	 * @param db
	 * @param fatherTable
	 * @param roleTable
	 * @throws Exception
	 */
	private static void getSubTableSourceData(DataBase db,Table fatherTable,RoleTable roleTable) throws Exception{
		Table t = getRelationTableSourceData(db, fatherTable, roleTable);
		// Null means the parent had no rows, so this child is not attached and none of its own
		// children are queried.
		if(t == null){
			return;
		}
		fatherTable.addSubTable(t);
		List<RoleTable> subTableList = roleTable.getSubTableList();
		for(int i=0;i<subTableList.size();i++){
			RoleTable rt = subTableList.get(i);
			getSubTableSourceData(db, t, rt);
		}	
	}
	/**
	 * 根据父表数据获得关联子表的数据，父表无数据时返回null
	 * @param db
	 * @param fatherTable
	 * @param roleTable
	 * @return
	 * @throws Exception
	 */
	private static Table getRelationTableSourceData(DataBase db,Table fatherTable,RoleTable roleTable) throws Exception{
		Table table = null;
		if(fatherTable.getRows().size() > 0){
			String sql = getSourceTableQuerySql(roleTable); 
			sql += " WHERE 1=1";
			// Keys of the relation map are child column names, and values are parent field names.
			// Each pair becomes one parenthesised OR group over all parent rows. For example,
			// parent IDs 7 and 9 with pair PID->ID give " AND (PID=? OR PID=?)" with values [7,
			// 9]. An empty map adds no condition, so every row of the child table is read.
			Map<String,String> relationMap = PublicMethod.getRelationCondition(roleTable.getSourceRTableCondition());
			List<Object> values = new ArrayList<Object>(0);
			Iterator<String> iter = relationMap.keySet().iterator(); 
			while(iter.hasNext()){
				String fieldname = iter.next();
				String fatherFieldname = relationMap.get(fieldname);
				int index = 0;
				sql +=" AND (";
				List<Row> rows = fatherTable.getRows();
				for(int i=0;i<rows.size();i++){
					Row row = rows.get(i);
					List<Field> fields = row.getFields();
					int j = 0;
					// The parent field's position is found once, on the first row, by name
					// ignoring case, and is reused for every row. This relies on all parent rows
					// sharing the field order set by the field list. A name that is not found
					// throws.
					if(i==0){//确定字段在索引中的位置
						for(j=0;j<fields.size();j++){
							if(fields.get(j).getFieldName().equalsIgnoreCase(fatherFieldname)){
								index = j;
								break;
							}
						}
						//如果未找到，则抛出异常
						if(j>=fields.size()){
							throw new Exception("关联条件定义错误");
						}
					}
					Field f = fields.get(index);
					//根据字段对查询的sql进行封装
					if(Field.CHAR.equalsIgnoreCase(f.getFieldType())){
						// Only the first row's term omits OR, so each group reads "(X=? OR X=?
						// ...)".
						if(i>0){
							sql +=" OR " + fieldname+"=?";
						}else{
							sql +=fieldname+"=?";
						}
						values.add(String.valueOf(f.getFieldValue()));
					}else if(Field.INTEGER.equalsIgnoreCase(f.getFieldType()) 
							|| Field.NUMBER.equalsIgnoreCase(f.getFieldType())
							|| Field.FLOAT.equalsIgnoreCase(f.getFieldType())
							|| Field.REAL.equalsIgnoreCase(f.getFieldType())){
						if(i>0){
							sql +=" OR " + fieldname+"=?";
						}else{
							sql +=fieldname+"=?";
						}
						values.add(PublicMethod.stringToObject(f.getFieldValue(), f.getFieldType()));
					}else{
						throw new Exception("不支持的关联条件类型");
					}
						
				}
			sql+=")";	
			}
			//根据sql进行数据查询
			ResultSet rs = executeQuery(db, sql, values);
			table = new Table();
			table.setTableName(roleTable.getSourceTableName());
			table.setTableid(roleTable.getOderid());
			//遍历结果集放值
			List<RoleTableField> fieldList = roleTable.getFieldList();
			while(rs.next()){
				Row row = new Row();
				for(int j=0;j<fieldList.size();j++){
					RoleTableField rtf = fieldList.get(j);
					Field field = new Field();
					field.setFieldName(rtf.getSourceFieldName());
					field.setFieldType(rtf.getSourceFieldType());
					field.setFieldValue(PublicMethod.getResultSetObject(rs,rtf.getSourceFieldName(),rtf.getSourceFieldType()));
					row.addField(field);
				}
				table.addRows(row);
			}
			rs.close();
		}
		return table;
	}
	/**
	 * 生成获取源值的SQL语句
	 * @param table
	 * @return
	 */
	private static String getSourceTableQuerySql(RoleTable table){
		// Builds "SELECT a,b FROM t" in field-list order, the same order used when rows are filled
		// from the result set.
		String sql = "SELECT ";
		List<RoleTableField> fieldList = table.getFieldList();
		for(int i=0;i<fieldList.size();i++){
			RoleTableField field = fieldList.get(i);
			if(i==0){
				sql += field.getSourceFieldName();
			}else{
				sql += ","+field.getSourceFieldName();
			}
		}
		sql += " FROM " + table.getSourceTableName();
		return sql;
	}
	/**
	 * 根据样式中定义的源字段获得字段名
	 * @param table
	 * @param fieldName
	 * @return
	 * @throws Exception
	 */
	private static String getSourceFieldName(RoleTable table,String fieldName) throws Exception{
		// Returns the configured spelling, not the caller's, and skips entries whose source name
		// is null.
		List<RoleTableField> fieldList = table.getFieldList();
		for(int i=0;i<fieldList.size();i++){
			String name = fieldList.get(i).getSourceFieldName();
			if(name != null && name.equalsIgnoreCase(fieldName)){
				return name;
			}
		}
		throw new Exception("主键字段定义错误");
	}
	/**
	 * 使用参数执行查询
	 * @param db
	 * @param sql
	 * @param values
	 * @return
	 * @throws Exception
	 */
	private static ResultSet executeQuery(DataBase db,String sql,List<Object> values) throws Exception{
		// Values bind to parameters 1..n in list order, so callers must add values in the order
		// their placeholders appear in sql.
		PreparedStatement ps = db.getPreparedStatement(sql);
		for(int i=0;i<values.size();i++){
			ps.setObject(i+1, values.get(i));
		}
		return ps.executeQuery();
	}
}
