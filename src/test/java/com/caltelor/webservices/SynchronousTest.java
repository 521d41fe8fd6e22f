/*
 * Starts the web app in an embedded Jetty server and drives the Synchronous web service end to end
 * through WebServiceClient, checking SYNFLAG on the source tables and the rows in the D_ tables of
 * the same database. start() saves the center URL loaded from the settings before pointing Config
 * at this server. resetData restores the fixed source rows and empties the destination tables
 * before each test, so the result of one test never depends on another. Tests that change the
 * shared Config or the schema undo the change in finally.
 */
package com.caltelor.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caltelor.client.WebServiceClient;
import com.caltelor.entity.data.Table;
import com.caltelor.entity.role.Role;
import com.caltelor.util.Config;
import com.caltelor.util.PublicMethod;
import com.caltelor.util.ReadSourceData;
import com.caltelor.util.WriteDestinationData;
import com.caltelor.util.WriteSourceFlagData;
import com.caltelor.util.db.DataBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Scanner;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The web app as the container loads it, with the branch settings of the README. In one JVM the
 * branch's centerserverurl is pointed back at itself, so source and destination tables share the
 * branch database.
 */
public class SynchronousTest {
	private static Server server;
	private static String url;
	private static String fileCenterUrl;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 makes the system choose a free port; the real port is read from the connector
		// after start.
		server = new Server(0);
		WebAppContext context = new WebAppContext("src/main/webapp", "/dcp");
		context.setOverrideDescriptor("src/main/jetty/branch-web.xml");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort()
				+ "/dcp/services/Synchronous";
		// server.start() has already loaded the branch settings into Config, so this saves the
		// configured center URL before the next line overwrites it.
		fileCenterUrl = Config.getCenterserverurl();
		Config.setCenterserverurl(url);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void resetData() throws Exception {
		// Also undoes the NAME and CREATED changes made by branchSendsRowsToCenterAndFlagsThem;
		// item rows are deleted before their orders.
		new DataBase().executeUpdate(new String[] {
				"UPDATE ORDERS SET SYNFLAG=0, NAME='Order one', CREATED='2026-01-02 10:00:00' WHERE ID=1",
				"UPDATE ORDER_ITEMS SET SYNFLAG=0", "DELETE FROM D_ORDER_ITEMS", "DELETE FROM D_ORDERS" });
	}

	/** The first column of every row, joined with commas. */
	private static String query(String sql) throws Exception {
		DataBase db = new DataBase();
		ResultSet rs = db.executeQuery(sql);
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			// A comma goes only before non-first values, so an empty result gives "".
			sb.append(sb.length() > 0 ? "," : "").append(rs.getString(1));
		}
		db.close();
		return sb.toString();
	}

	@Test
	public void startsWithTheSettingsFile() throws Exception {
		assertEquals("jdbc:postgresql://localhost:5432/dcp_branch", Config.getDburl());
		assertEquals(2, Config.getServertype());
		assertEquals("http://localhost:9002/dcp/services/Synchronous", fileCenterUrl);
		assertEquals(10, Config.getDbpoolmaxsize());
		InputStream in = new URL(url + "?wsdl").openStream();
		// The delimiter \A matches only at the start of input, so next() returns the whole WSDL as
		// one token.
		String wsdl = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(wsdl.contains("clientSynchronous") && wsdl.contains("serverSynchronous"));
	}

	@Test
	public void branchSendsRowsToCenterAndFlagsThem() throws Exception {
		WebServiceClient client = new WebServiceClient();
		// Only order 1 and its items 1 and 2 are copied and flagged 1; order 2 and item 3 stay at
		// 0.
		assertEquals("success", client.synchronous(url, "1", "1[ID=1,CODE=A]"));
		assertEquals("1:A:Order one:10.50:2026-01-02 10:00:00",
				query("SELECT ID||':'||CODE||':'||NAME||':'||AMOUNT||':'||CREATED FROM D_ORDERS"));
		assertEquals("1:Pen:2,2:Ink:1",
				query("SELECT ID||':'||PRODUCT||':'||QUANTITY FROM D_ORDER_ITEMS WHERE ORDERID=1 ORDER BY ID"));
		assertEquals("1:1,2:0", query("SELECT ID||':'||SYNFLAG FROM ORDERS ORDER BY ID"));
		assertEquals("1:1,2:1,3:0", query("SELECT ID||':'||SYNFLAG FROM ORDER_ITEMS ORDER BY ID"));

		new DataBase().executeUpdate(
				new String[] { "UPDATE ORDERS SET NAME='Changed', CREATED='2026-02-03 04:05:06.7' WHERE ID=1" });
		// The second run updates the existing destination row, keeping the fractional second, and
		// does not add item rows: the count stays 2, not 4.
		assertEquals("success", client.synchronous(url, "1", "1[ID=1,CODE=A]"));
		assertEquals("1:Changed:2026-02-03 04:05:06.7", query("SELECT ID||':'||NAME||':'||CREATED FROM D_ORDERS"));
		assertEquals("2", query("SELECT COUNT(*) FROM D_ORDER_ITEMS"));
	}

	@Test
	public void centerFlagsWithoutRemoteCall() throws Exception {
		// As center, the service flags the source rows without a remote call, so order 1 is
		// flagged while D_ORDERS stays empty; finally restores type 2 even if the call fails.
		Config.setServertype(Config.SERVER_TYPE_CENTER);
		try {
			assertEquals("success", new WebServiceClient().synchronous(url, "1", "1[ID=1,CODE=A]"));
		} finally {
			Config.setServertype(2);
		}
		assertEquals("1:1,2:0", query("SELECT ID||':'||SYNFLAG FROM ORDERS ORDER BY ID"));
		assertEquals("0", query("SELECT COUNT(*) FROM D_ORDERS"));
	}

	@Test
	public void centerFailureLeavesRowsUnflagged() throws Exception {
		// With the item table renamed, the destination write fails; the client gets "fail", no
		// order is written and no source row is flagged.
		new DataBase().executeUpdate(new String[] { "ALTER TABLE D_ORDER_ITEMS RENAME TO D_ORDER_ITEMS_OFF" });
		try {
			assertEquals("fail", new WebServiceClient().synchronous(url, "1", "1[ID=1,CODE=A]"));
		} finally {
			new DataBase().executeUpdate(new String[] { "ALTER TABLE D_ORDER_ITEMS_OFF RENAME TO D_ORDER_ITEMS" });
		}
		assertEquals("1:0,2:0", query("SELECT ID||':'||SYNFLAG FROM ORDERS ORDER BY ID"));
		assertEquals("0", query("SELECT COUNT(*) FROM D_ORDERS"));
	}

	@Test
	public void writersCloseTheirStatements() throws Exception {
		DataBase db = new DataBase();
		Role role = PublicMethod.getRoleDefine(db, "1");
		// get(0) is the top table of rule 1, holding order 1.
		Table orders = ReadSourceData.getRoleSourceData(db, role, PublicMethod.getParameterMap(role, "1[ID=1,CODE=A]")).get(0);
		db.close();
		db = new DataBase();
		WriteDestinationData.excuteUpdateTable(db, role.getTableList().get(0), orders);
		WriteSourceFlagData.excuteUpdateTable(db, role.getTableList().get(0), orders);
		// psList is private, so reflection is used to check that every statement both writers
		// created is closed.
		java.lang.reflect.Field f = DataBase.class.getDeclaredField("psList");
		f.setAccessible(true);
		for (Object ps : (List<?>) f.get(db)) {
			assertTrue(((Statement) ps).isClosed());
		}
		db.close();
	}

	@Test
	public void commandLineClientPrintsReply() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush is on so each println reaches the buffer before the output is checked.
		System.setOut(new PrintStream(buffer, true));
		try {
			WebServiceClient.main(new String[] { url, "1", "1[ID=1,CODE=A]" });
		} finally {
			System.setOut(out);
		}
		// the server in this JVM prints its SQL too; the client's reply is the last line
		assertTrue(buffer.toString().endsWith(System.lineSeparator() + "success" + System.lineSeparator()));
	}

	@Test
	public void unknownRoleFails() throws Exception {
		// Rule 99 does not exist, so the reply is "fail:" followed by the error message.
		assertEquals("fail:业务规则不存在", new WebServiceClient().synchronous(url, "99", "1[ID=1,CODE=A]"));
	}
}
