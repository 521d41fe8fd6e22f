/*
 * Servlet whose init loads settings into Config from an XML file named by the xmlName init
 * parameter, resolved to a real path inside the web application. Each child element of the root
 * whose name matches a known setting, ignoring case, sets one Config value, and other elements are
 * skipped. readerXml needs the servlet config, so it works only after super.init has stored it.
 */
package com.caltelor.util;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class Initialize extends HttpServlet {
	public void destroy() {
		super.destroy();
	}

	public void init(ServletConfig config) throws ServletException {
		// super.init must come first, or getServletConfig would return null and readerXml would
		// fail.
		super.init(config);
		readerXml();
	}

	public void readerXml() {
		try {
			String xmlName = this.getServletConfig().getInitParameter("xmlName");
			
			String separ = System.getProperty("file.separator");
			// getRealPath can return null when the application is not on disk; new File(null) then
			// throws NullPointerException, which the catch below prints.
			String xmlpath = this.getServletContext().getRealPath(separ + xmlName);
			SAXBuilder builder = new SAXBuilder(false);
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			// The file is read from its path on disk, on Linux and Windows alike.
			Document doc = builder.build(new File(xmlpath));
			Element config = doc.getRootElement();
			
			List configlist = config.getChildren();
			Iterator iter = configlist.iterator();
			while (iter.hasNext()) {
				Element cfel = (Element) iter.next();
				// A repeated element name overwrites the earlier value, and only the element's own
				// trimmed text is used.
				if (cfel.getName().equalsIgnoreCase("dburl")) {
					Config.setDburl(cfel.getTextTrim());
				}else if (cfel.getName().equalsIgnoreCase("dbdrive")) {
					Config.setDbdrive(cfel.getTextTrim());
				}else if (cfel.getName().equalsIgnoreCase("dbusername")) {
					Config.setDbusername(cfel.getTextTrim());
				}else if (cfel.getName().equalsIgnoreCase("dbpassword")) {
					Config.setDbpassword(cfel.getTextTrim());
				}else if (cfel.getName().equalsIgnoreCase("servertype")) {
					// Non-numeric text throws NumberFormatException, which leaves the loop, so
					// elements after it are not read; the same holds for the two pool sizes.
					Config.setServertype(Integer.parseInt(cfel.getTextTrim()));					
				}else if (cfel.getName().equalsIgnoreCase("serverid")) {
					Config.setServerid(cfel.getTextTrim());
				}else if (cfel.getName().equalsIgnoreCase("centerserverurl")) {
					Config.setCenterserverurl(cfel.getTextTrim());
				}else if (cfel.getName().equalsIgnoreCase("dbpoolminsize")) {
					Config.setDbpoolminsize(Integer.parseInt(cfel.getTextTrim()));
				}else if (cfel.getName().equalsIgnoreCase("dbpoolmaxsize")) {
					Config.setDbpoolmaxsize(Integer.parseInt(cfel.getTextTrim()));
				}
			}
		} catch (Exception e) {
			// Every failure is only printed: init still completes, and Config keeps whatever was
			// set before the failure.
			e.printStackTrace();
		}
	}
}
