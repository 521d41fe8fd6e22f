/*
 * Marks source rows as synchronised by setting a configured flag column after their data has been
 * written. excuteUpdateRoleTable flattens the configuration and data trees the same way as the
 * destination writer and skips tables whose RoleTable has no flag field. It runs one UPDATE per
 * row in a single transaction that is either committed as a whole or rolled back. Each UPDATE
 * targets the source table and matches the row on its key fields, using source names and types.
 */
package com.caltelor.util;

import com.caltelor.entity.data.Field;
import com.caltelor.entity.data.Row;
import com.caltelor.entity.data.Table;
import com.caltelor.entity.role.Role;
import com.caltelor.entity.role.RoleTable;
import com.caltelor.entity.role.RoleTableField;
import com.caltelor.util.db.DataBase;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WriteSourceFlagData {
	/**
	 * 同步成功的标志位
	 */
	public static int  SYNCHRONOUS_SUCCESS = 1;
	/**
	 * 回写标志位操作
	 * @param role
	 * @param tabledata
	 * @throws Exception 
	 */
	public static void excuteUpdateRoleTable(Role role,Collection<Table> tabledata) throws Exception{
		Map<String,RoleTable> roletables = new HashMap<String,RoleTable>(0);
		//获得所有的RoleTable并放入map中
		for(int i=0;i<role.getTableList().size();i++){
			roletables.put(role.getTableList().get(i).getOderid(), role.getTableList().get(i));
			getSubRoleTable(roletables,role.getTableList().get(i)); 
		}
		List<Table> tables = new ArrayList<Table>(0);
		//递归获得所有Table放入list中
		Iterator<Table> it = tabledata.iterator();
		while(it.hasNext()){
			Table t = it.next();
			tables.add(t);
			getSubTable(tables,t);
		}
		//循环所有的Table，对设置了标志位字段的表进行更新
		DataBase db = new DataBase();
		try {
			db.setAutoCommit(false);
			for(int i=0;i<tables.size();i++){
				Table t = tables.get(i);
				RoleTable rt = roletables.get(t.getTableid());
				// A null or empty flag field skips only this table; its child tables are separate
				// entries in the list and are handled on their own.
				if(rt.getSourceFlagField() == null 
						|| rt.getSourceFlagField().length() ==0 ) continue;
				excuteUpdateTable(db,rt,t);
			}
			db.commit();
			db.setAutoCommit(true);
			db.close();
		} catch (Exception e) {
			try {
				db.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			db.close();
			throw e;
		}
	}
	/**
	 * 递归获得所有的子表样式
	 * @param roletables
	 * @param rt
	 */
	private static void getSubRoleTable(Map<String,RoleTable> roletables,RoleTable rt){
		for(int i=0;i<rt.getSubTableList().size();i++){
			roletables.put(rt.getSubTableList().get(i).getOderid(), rt.getSubTableList().get(i));
			getSubRoleTable(roletables,rt.getSubTableList().get(i)); 
		}
	}
	/**
	 * 递归获得所有的子表
	 * @param tables
	 * @param t
	 */
	private static void getSubTable(List<Table> tables,Table t){
		for(int i=0;i<t.getSubTableList().size();i++){
			tables.add(t.getSubTableList().get(i));
			getSubTable(tables,t.getSubTableList().get(i));
		}
	}
	/**
	 * 同一张表标志位更新
	 * @param db
	 * @param roleTable
	 * @param tableData
	 * @throws Exception
	 */
	public static void excuteUpdateTable(DataBase db,RoleTable roleTable,Table tableData) throws Exception{
		// Each row gets its own UPDATE; rows matching no source record change nothing and raise no
		// error.
		List<Row> rows = tableData.getRows();
		for(int i=0;i<rows.size();i++){
			Row row = rows.get(i);
			String sql = getUpdateSql(roleTable,row);
			System.out.println("flag sql:"+sql);
			PreparedStatement ps = db.getPreparedStatement(sql);
			setKeyParameters(ps,roleTable,row);
			ps.executeUpdate();
			ps.close();
		}
	}
	
	/**
	 * 生成更新的SQL语句
	 * @param roleTable 表样式
	 * @param dataRow 数据
	 * @return 更新用的sql语句
	 */
	private static String getUpdateSql(RoleTable roleTable,Row dataRow){
		String retSql = "UPDATE "+roleTable.getSourceTableName()+" SET ";
		// For example, "UPDATE src SET SYNC_FLAG=1 WHERE 1=1 AND ID=?". Key conditions use source
		// names and types, unlike the destination writer.
		retSql += roleTable.getSourceFlagField() + "=" + SYNCHRONOUS_SUCCESS;
		String whereSql = " WHERE 1=1";
		List<RoleTableField> fields = roleTable.getFieldList();
		for(int i=0;i<fields.size();i++){
			RoleTableField rtf = fields.get(i);
			//设置所有主键条件作为查询条件
			if(Field.PKFIELD.equalsIgnoreCase(rtf.getIspk())){
				if(Field.CHAR.equalsIgnoreCase(rtf.getSourceFieldType())){
					whereSql +=" AND " + rtf.getSourceFieldName()+"=?";
				}else if(Field.INTEGER.equalsIgnoreCase(rtf.getSourceFieldType()) 
						|| Field.NUMBER.equalsIgnoreCase(rtf.getSourceFieldType())
						|| Field.FLOAT.equalsIgnoreCase(rtf.getSourceFieldType())
						|| Field.REAL.equalsIgnoreCase(rtf.getSourceFieldType())){
					whereSql +=" AND " + rtf.getSourceFieldName()+"=?";
				}
			}
		}
		retSql += whereSql;
		return retSql;
	}
	/**
	 * 为预处理对象设置主键条件参数
	 * @param ps 预处理对象
	 * @param roleTable 表样式
	 * @param dataRow 数据
	 * @throws SQLException 
	 */
	private static void setKeyParameters(PreparedStatement ps,RoleTable roleTable,Row dataRow) throws SQLException{
		List<RoleTableField> fields = roleTable.getFieldList();
		// Binding starts at 1 because the flag value is a literal, so key values fill the only
		// placeholders. The type filter is the same as in getUpdateSql, which keeps the counts
		// matched.
		int index = 1;
		for(int i=0;i<fields.size();i++){
			RoleTableField rtf = fields.get(i);
			if(Field.PKFIELD.equalsIgnoreCase(rtf.getIspk())){
				if(Field.CHAR.equalsIgnoreCase(rtf.getSourceFieldType())){
					// Row field i pairs with role field i; CHAR keys bind as text, and numeric
					// keys bind after conversion to the source type.
					ps.setObject(index++, String.valueOf(dataRow.getFields().get(i).getFieldValue()));
				}else if(Field.INTEGER.equalsIgnoreCase(rtf.getSourceFieldType()) 
						|| Field.NUMBER.equalsIgnoreCase(rtf.getSourceFieldType())
						|| Field.FLOAT.equalsIgnoreCase(rtf.getSourceFieldType())
						|| Field.REAL.equalsIgnoreCase(rtf.getSourceFieldType())){
					ps.setObject(index++, PublicMethod.stringToObject(dataRow.getFields().get(i).getFieldValue(), rtf.getSourceFieldType()));
				}
			}
		}
	}
	
}
