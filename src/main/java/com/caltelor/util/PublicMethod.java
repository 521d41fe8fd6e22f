/*
 * Static helpers that load a role's synchronization definition from the SYN_ROLES, SYN_TABLES and
 * SYN_FIELDS tables, parse the client's key parameter string into typed key values per table, and
 * convert between type codes and Java values. getRoleDefine builds the table tree and calls
 * getRoleTableField for each table. getParameterMap then needs that tree's top-level tables and
 * their key fields. SQL is built by string concatenation and run on the given DataBase, and each
 * result set is closed after it has been read.
 */
package com.caltelor.util;

import com.caltelor.entity.data.Field;
import com.caltelor.entity.role.Role;
import com.caltelor.entity.role.RoleParameter;
import com.caltelor.entity.role.RoleTable;
import com.caltelor.entity.role.RoleTableField;
import com.caltelor.util.db.DataBase;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 公共方法处理类
 */
public class PublicMethod {
	
	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String s) {
		// Each single quote is doubled so the value stays inside a quoted SQL literal, e.g. a'b
		// becomes a''b; null passes through.
		return s == null ? null : s.replace("'", "''");
	}
	
	/**
	 * 根据业务编号，得到业务相关的所有配置信息
	 * @param db
	 * @param roleid
	 * @return
	 * @throws Exception 
	 */
	public static Role getRoleDefine(DataBase db,String roleid) throws Exception {
		Role role = null;
		String sql = "SELECT * FROM SYN_ROLES WHERE ROLEID='"+escapeSql(roleid)+"'";
		ResultSet rs = db.executeQuery(sql);
		// Only the first matching SYN_ROLES row is used; with none, role stays null and the method
		// throws the "rule does not exist" exception below.
		if (rs.next()){
			role = new Role();
			role.setRoleid(roleid);
			role.setRoleDesc(rs.getString("ROLEDESC"));
			role.setSynType(rs.getInt("SYNTYPE"));
			role.setOrderby(rs.getInt("ORDERBY"));
		}
		rs.close();
		
		if (role != null){										
			// Rows come back in ORDERID order, but the HashMap keyed by order id loses that order,
			// and a repeated order id keeps only the last row.
			String sql1 = "SELECT * FROM SYN_TABLES WHERE ROLEID='"+escapeSql(roleid)+"' ORDER BY ORDERID";
			ResultSet rs1 = db.executeQuery(sql1);
			
			Map<String,RoleTable> tableMap = new HashMap<String,RoleTable>(0);
			
			while(rs1.next()) {
				RoleTable table = new RoleTable();
				table.setId(rs1.getString("ID"));
				table.setOderid(rs1.getString("ORDERID"));
				table.setSourceTableName(rs1.getString("STABLENAME"));
				table.setSourceTableDesc(rs1.getString("STABLEDESC"));
				table.setSourceRTable(rs1.getString("SRTABLE"));
				table.setSourceRTableCondition(rs1.getString("SRTABLECONDITION"));
				table.setSourceOtherCondition(rs1.getString("SOTHERCONDITION"));
				table.setSourceFlagField(rs1.getString("STABLEFLAGFIELD"));
				table.setDestinationTableName(rs1.getString("DTABLENAME"));
				table.setDestinationTableDesc(rs1.getString("DTABLEDESC"));
				table.setDestinationRTable(rs1.getString("DRTABLE"));
				table.setDestinationRTableCondition(rs1.getString("DRTABLECONDITION"));
				table.setDestinationOtherCondition(rs1.getString("DOTHERCONDITION"));
				tableMap.put(table.getOderid(), table);
			}
			rs1.close();
			
			Iterator<String> iter = tableMap.keySet().iterator();
			while(iter.hasNext()){
				String key = iter.next();
				RoleTable table = tableMap.get(key);
				
				// Fields are loaded for every table, children included. Every table is already in
				// the map, so a child can find its parent whatever the iteration order.
				PublicMethod.getRoleTableField(db, table);
				
				String fatherTable = table.getSourceRTable();
				if (fatherTable != null && fatherTable.length() > 0){
					// A parent value that matches no order id leaves the table attached neither to
					// a parent nor to the role.
					if (tableMap.containsKey(fatherTable)){
						RoleTable ftable = tableMap.get(fatherTable);
						ftable.addSubTable(table);
					}
				}else{
					role.addTable(table);
				}
			}
			return role;
		}else{
			throw new Exception("业务规则不存在");			
		}
	}
	
	/**
	 * 获得映射字段关系
	 * @param db
	 * @param table
	 * @throws SQLException 
	 * @throws ClassNotFoundException 
	 */
	public static void getRoleTableField(DataBase db,RoleTable table) throws SQLException, ClassNotFoundException {
		String sql = "SELECT * FROM SYN_FIELDS WHERE SYN_ID='"+table.getId()+"'";
		
		ResultSet rs = db.executeQuery(sql);
		// Every row goes into fieldList in row order; rows whose ISPK equals Field.PKFIELD,
		// ignoring case, also go into keyFieldList. A null ISPK is not a key because
		// equalsIgnoreCase(null) is false.
		while (rs.next()){
			RoleTableField field = new RoleTableField();
			field.setId(rs.getString("ID"));
			field.setIspk(rs.getString("ISPK"));
			field.setSourceFieldName(rs.getString("SFIELDNAME"));
			field.setSourceFieldDesc(rs.getString("SFIELDDESC"));
			field.setSourceFieldType(rs.getString("SFIELDTYPE"));
			field.setSourceFieldInterface(rs.getString("SFIELDINTERFACE"));
			field.setDestinationFieldName(rs.getString("DFIELDNAME"));
			field.setDestinationFieldDesc(rs.getString("DFIELDDESC"));
			field.setDestinationFieldType(rs.getString("DFIELDTYPE"));
			field.setDestinationFieldInterface(rs.getString("DFIELDINTERFACE"));
			
			table.addField(field);
			
			if (Field.PKFIELD.equalsIgnoreCase(field.getIspk())){
				table.addKeyField(field);
			}
		}
		rs.close();
	}

	/**
	 * 处理参数，得到参数清单Map
	 * @param role 业务角色
	 * @param param客户端传进来的参数
	 * @return
	 * @throws Exception 
	 */
	public static Map<String, RoleParameter> getParameterMap(Role role, String param) throws Exception{
		// Items are separated by commas. For example, "1[ID=5]" gives table key "1" with field ID
		// = "5". Commas inside an item's brackets stay with it, so "1[ID=5,CODE=A],2[ID=7]" gives
		// table 1 two key values and table 2 one. The value is everything after the first "=", so
		// "A=x=y" gives "x=y". A later item with the same table key replaces the earlier one.
		Map<String,Map<String,String>> tableParams = new HashMap<String,Map<String,String>>(0);
		
		try {
			// The tokenizer splits at every comma, so the inner loop joins tokens back together
			// until one contains "]", e.g. "1[ID=5" and "CODE=A]" become "1[ID=5,CODE=A]".
			StringTokenizer st = new StringTokenizer(param,",");
			while (st.hasMoreTokens()) {
				String item = st.nextToken();
				while (item.indexOf("]") < 0 && st.hasMoreTokens()){
					item += "," + st.nextToken();
				}
				// An item without "[" or "]", or a pair without "=", makes indexOf return -1 and
				// substring throw; a null param makes the tokenizer throw. The catch reports every
				// such case as the format error.
				String tableId = item.substring(0, item.indexOf("["));
				String fieldsPart = item.substring(item.indexOf("[") + 1, item.indexOf("]"));
				Map<String,String> fieldMap = new HashMap<String,String>(0);
				StringTokenizer st2 = new StringTokenizer(fieldsPart,",");
				while (st2.hasMoreTokens()){
					String pair = st2.nextToken();
					String fieldName = pair.substring(0, pair.indexOf("="));
					String fieldValue = pair.substring(pair.indexOf("=") + 1);
					fieldMap.put(fieldName,fieldValue);
				}
				tableParams.put(tableId, fieldMap);
			}
		}catch(Exception e){
			throw new Exception("参数格式错误");
		}			
		
		//开始构造参数对象
		Map<String, RoleParameter> paramMap = new HashMap<String, RoleParameter>(0);
		
		try {
			// Only the role's top-level tables need parameters. Each one needs an item keyed by
			// its order id that holds every key field's source name; extra items and names are
			// ignored. Example: a table with order id 1 and key ID of type I, given "1[ID=5]",
			// yields key "1" mapped to one Field named ID with value "5".
			List<RoleTable> tableList = role.getTableList();
			for (int i =0; i < tableList.size(); i++){
				RoleParameter rp = new RoleParameter();
				RoleTable rt = tableList.get(i);
				List<RoleTableField> keyFields = rt.getKeyFieldList();
				if (tableParams.containsKey(rt.getOderid())){
					Map<String,String> fieldMap = tableParams.get(rt.getOderid());
					for (int j = 0; j < keyFields.size(); j++){
						RoleTableField rtf = keyFields.get(j);
						if (fieldMap.containsKey(rtf.getSourceFieldName())){
							String paramValue = fieldMap.get(rtf.getSourceFieldName());
							
							Field f = new Field();
							f.setFieldName(rtf.getSourceFieldName());
							f.setFieldType(rtf.getSourceFieldType());
							f.setFieldValue(stringToObject(paramValue, rtf.getSourceFieldType()));
							
							rp.addPkFields(f);
						}else{
							throw new Exception("缺少参数");
						}
					}
					paramMap.put(rt.getOderid(), rp);
				}else{
					throw new Exception("缺少参数");
				}
			}
		}catch(Exception e){
			// Every failure in this block, conversion errors included, is reported with the same
			// missing-parameter message, and the original exception is not kept.
			throw new Exception("缺少参数");
		}			

		return paramMap;
	}

	/**
	 * 根据字段类型，返回对应的值对象
	 * @param rs 
	 * @param columnIndex 列
	 * @param columnType 类型Field.CHAR Field.INTEGER Field.FLOAT Field.REAL Field.NUMBER Field.DATE Field.TIMESTAMP
	 * @return Object
	 * @throws SQLException
	 */
	public static Object getResultSetObject(ResultSet rs,int columnIndex,String columnType) throws SQLException{
		// A null columnType throws NullPointerException. INTEGER, FLOAT and REAL return boxed
		// primitives, so an SQL NULL comes back as 0; the other branches return null for SQL NULL,
		// and unknown codes fall back to getObject.
		if (columnType.equalsIgnoreCase(Field.CHAR)){
			return rs.getString(columnIndex);
		}else if (columnType.equalsIgnoreCase(Field.INTEGER)){
			return rs.getInt(columnIndex);
		}else if (columnType.equalsIgnoreCase(Field.FLOAT)){
			return rs.getFloat(columnIndex);
		}else if (columnType.equalsIgnoreCase(Field.REAL)){
			return rs.getDouble(columnIndex);
		}else if (columnType.equalsIgnoreCase(Field.NUMBER)){
			return rs.getBigDecimal(columnIndex);
		}else if (columnType.equalsIgnoreCase(Field.DATE)){
			return rs.getDate(columnIndex);
		}else if (columnType.equalsIgnoreCase(Field.TIMESTAMP)){
			return rs.getTimestamp(columnIndex);
		}else{
			return rs.getObject(columnIndex);
		}
	}
	
	/**
	 * 根据字段类型，返回对应的值对象
	 * @param rs 
	 * @param columnName 列名
	 * @param columnType 类型Field.CHAR Field.INTEGER Field.FLOAT Field.REAL Field.NUMBER Field.DATE Field.TIMESTAMP
	 * @return Object
	 * @throws SQLException
	 */
	public static Object getResultSetObject(ResultSet rs,String columnName,String columnType) throws SQLException{
		// Same type mapping as the index version, with the column found by its label.
		if (columnType.equalsIgnoreCase(Field.CHAR)){
			return rs.getString(columnName);
		}else if (columnType.equalsIgnoreCase(Field.INTEGER)){
			return rs.getInt(columnName);
		}else if (columnType.equalsIgnoreCase(Field.FLOAT)){
			return rs.getFloat(columnName);
		}else if (columnType.equalsIgnoreCase(Field.REAL)){
			return rs.getDouble(columnName);
		}else if (columnType.equalsIgnoreCase(Field.NUMBER)){
			return rs.getBigDecimal(columnName);
		}else if (columnType.equalsIgnoreCase(Field.DATE)){
			return rs.getDate(columnName);
		}else if (columnType.equalsIgnoreCase(Field.TIMESTAMP)){
			return rs.getTimestamp(columnName);
		}else{
			return rs.getObject(columnName);
		}
	}	
	
	/**
	 * 根据字段类型，返回对应的值对象
	 * @param s 对象
	 * @param columnType 类型Field.CHAR Field.INTEGER Field.FLOAT Field.REAL Field.NUMBER Field.DATE Field.TIMESTAMP
	 * @return
	 */
	public static Object stringToObject(String s,String columnType){
		// Null is returned as is, and CHAR or unknown types return the string unchanged. FLOAT is
		// parsed as a Double. DATE expects yyyy-[m]m-[d]d. TIMESTAMP expects the text a Timestamp
		// gives, e.g. "2026-01-02 10:00:00.0". Bad input throws unchecked exceptions.
		if (s == null){
			return s;
		}
		if (columnType.equalsIgnoreCase(Field.INTEGER)){
			return Integer.parseInt(s);
		}else if (columnType.equalsIgnoreCase(Field.FLOAT)){
			// FLOAT gives a Double here, while getResultSetObject gives a Float for the same code;
			// REAL gives a Double in both.
			return Double.parseDouble(s);
		}else if (columnType.equalsIgnoreCase(Field.REAL)){
			return Double.parseDouble(s);
		}else if (columnType.equalsIgnoreCase(Field.NUMBER)){
			return new BigDecimal(s);
		}else if (columnType.equalsIgnoreCase(Field.DATE)){
			return Date.valueOf(s);
		}else if (columnType.equalsIgnoreCase(Field.TIMESTAMP)){
			return Timestamp.valueOf(s);
		}else{
			return s;
		}
	}
	
	/**
	 * 根据字段类型，返回对应的值对象
	 * @param o 对象
	 * @param columnType 类型Field.CHAR Field.INTEGER Field.FLOAT Field.REAL Field.NUMBER Field.DATE Field.TIMESTAMP
	 * @return
	 */
	public static Object stringToObject(Object o,String columnType){
		if (o == null){
			return o;
		}
		// Any non-null object is converted through its toString text, e.g. an Integer 5 with type
		// N becomes BigDecimal 5.
		return stringToObject(o.toString(),columnType);
	}	
	
	/**
	 * 
	 * 获得关联参数定义
	 * @param condition 关联条件定义 COL=TAG,DEPT=DEPTCORE
	 * @return Map Map[COL]=TAG Map[DEPT]=DEPTCORE
	 * @throws Exception
	 */
	public static Map<String,String> getRelationCondition(String condition) throws Exception {
		Map<String,String> retMap = new HashMap<String,String>(0);
		
		// Each pair is split at its first "=", so "COL=TAG" gives COL to TAG and "A=B=C" gives A
		// to "B=C". A pair with no "=" or starting with "=" throws, a repeated key keeps the last
		// value, an empty condition gives an empty map, and null throws NullPointerException.
		StringTokenizer st = new StringTokenizer(condition,",");
		while (st.hasMoreTokens()){
			String pair = st.nextToken();
			if (pair.indexOf("=") <=0){
				throw new Exception("关联参数定义错误");
			}else{
				String key = pair.substring(0,pair.indexOf("="));
				String value = pair.substring(pair.indexOf("=") + 1);
				retMap.put(key, value);
			}
		}
		
		return retMap;
	}	
}
