/*
 * Tests PublicMethod's parsing of key-parameter strings, relation conditions and typed values.
 * role() builds a fresh in-memory rule for every parse, and assertParameterFails requires the
 * parse to throw with exactly the given message.
 */
package com.caltelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.caltelor.entity.data.Field;
import com.caltelor.entity.role.Role;
import com.caltelor.entity.role.RoleParameter;
import com.caltelor.entity.role.RoleTable;
import com.caltelor.entity.role.RoleTableField;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;

import org.junit.Test;

/**
 * The parsing rules that synchronisation rests on.
 */
public class PublicMethodTest {

	/** A role with top-level tables 1 (keys ID and CODE) and 2 (key CODE). */
	private static Role role() {
		// Key order is ID then CODE, and the parsed pkFields keep that order, so get(0) is ID and
		// get(1) is CODE in the test below.
		RoleTable t1 = new RoleTable();
		t1.setOderid("1");
		t1.addKeyField(key("ID", Field.INTEGER));
		t1.addKeyField(key("CODE", Field.CHAR));
		RoleTable t2 = new RoleTable();
		t2.setOderid("2");
		t2.addKeyField(key("CODE", Field.CHAR));
		Role role = new Role();
		role.addTable(t1);
		role.addTable(t2);
		return role;
	}

	private static RoleTableField key(String name, String type) {
		RoleTableField field = new RoleTableField();
		field.setSourceFieldName(name);
		field.setSourceFieldType(type);
		return field;
	}

	private static void assertParameterFails(String param, String message) {
		try {
			PublicMethod.getParameterMap(role(), param);
			// fail throws an AssertionError, which catch (Exception) does not catch, so a parse
			// that wrongly succeeds fails the test instead of reaching the message check.
			fail(param);
		} catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void getParameterMap() throws Exception {
		// ID=05 comes back as "5" because ID is an INTEGER key, and CODE=A=B keeps everything
		// after the first '=' as the value.
		Map<String, RoleParameter> map = PublicMethod.getParameterMap(role(), "1[ID=05,CODE=A],2[CODE=A=B]");
		Field id = map.get("1").getPkFields().get(0);
		assertEquals("ID", id.getFieldName());
		assertEquals("5", id.getFieldValue());
		assertEquals("A", map.get("1").getPkFields().get(1).getFieldValue());
		assertEquals("A=B", map.get("2").getPkFields().get(0).getFieldValue());

		// The second group lacks its closing bracket, which is a format error rather than a
		// missing parameter.
		assertParameterFails("2[CODE=A],1[ID=5,CODE=A", "参数格式错误");
		// Each of these three is well formed but incomplete: table 2 is absent, table 1 lacks
		// CODE, or ID=x does not parse as an integer and counts as missing.
		assertParameterFails("1[ID=5,CODE=A]", "缺少参数");
		assertParameterFails("1[ID=5],2[CODE=A]", "缺少参数");
		assertParameterFails("1[ID=x,CODE=A],2[CODE=A]", "缺少参数");
	}

	@Test
	public void getRelationCondition() throws Exception {
		// Pairs are split on commas and then on '='; a pair with no '=' throws the error checked
		// below.
		Map<String, String> map = PublicMethod.getRelationCondition("COL=TAG,DEPT=DEPTCORE");
		assertEquals(2, map.size());
		assertEquals("TAG", map.get("COL"));
		assertEquals("DEPTCORE", map.get("DEPT"));
		try {
			PublicMethod.getRelationCondition("COL=TAG,DEPT");
			fail();
		} catch (Exception e) {
			assertEquals("关联参数定义错误", e.getMessage());
		}
	}

	@Test
	public void stringToObject() {
		assertEquals("7", PublicMethod.stringToObject("7", Field.CHAR));
		assertEquals(7, PublicMethod.stringToObject("7", Field.INTEGER));
		assertEquals(1.5d, PublicMethod.stringToObject("1.5", Field.FLOAT));
		assertEquals(1.5d, PublicMethod.stringToObject("1.5", Field.REAL));
		// The type code "n" yields a BigDecimal that keeps the scale of its text, so "1.50" does
		// not equal BigDecimal "1.5".
		assertEquals(new BigDecimal("1.50"), PublicMethod.stringToObject("1.50", "n"));
		assertEquals(Date.valueOf("2026-01-02"), PublicMethod.stringToObject("2026-01-02", Field.DATE));
		Timestamp t = Timestamp.valueOf("2026-01-02 10:00:00.5");
		assertEquals(t, PublicMethod.stringToObject(t.toString(), Field.TIMESTAMP));
		// The Object overload turns an Integer 7 with type NUMBER into BigDecimal 7; a null String
		// gives null whatever the type.
		assertEquals(new BigDecimal("7"), PublicMethod.stringToObject((Object) Integer.valueOf(7), Field.NUMBER));
		assertEquals(null, PublicMethod.stringToObject((String) null, Field.INTEGER));
	}
}
