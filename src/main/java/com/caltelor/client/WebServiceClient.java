/*
 * Command-line client that calls a remote synchronization web service and prints the string it
 * returns. main fills in any missing arguments, then synchronous builds an XFire service model
 * from ISynchronous, binds a proxy to the URL and passes the role id and parameter string to
 * clientSynchronous.
 */
package com.caltelor.client;

import com.caltelor.webservices.ISynchronous;

import java.net.MalformedURLException;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class WebServiceClient {
	
	public static void main(String[] args) throws Exception {
		// Arguments: url, role id, parameter string; those not given keep the values below.
		String url = args.length > 0 ? args[0] : "http://192.168.0.34:9001/dcp/services/Synchronous";
		String roleid = args.length > 1 ? args[1] : "3";
		String parameter = args.length > 2 ? args[2] : "1[ID=402880a229e84c300129ed456bcf0026]";
		
		WebServiceClient client = new WebServiceClient();
		System.out.println(client.synchronous(url, roleid, parameter));
	}
	
	public String synchronous(String url, String roleid, String parameter) throws MalformedURLException {
		// A new service model, XFire instance and proxy are built on every call, and a malformed
		// url makes factory.create throw MalformedURLException.
		Service serviceModel = new ObjectServiceFactory().create(ISynchronous.class);
		XFireProxyFactory factory = new XFireProxyFactory(XFireFactory.newInstance().getXFire());
		ISynchronous sync = (ISynchronous) factory.create(serviceModel,url);
		return sync.clientSynchronous(roleid, parameter);
	}

}
