/*
 * clientSynchronous loads a role and its source rows through one DataBase. Unless this server is
 * the center, it sends them to the center's serverSynchronous through an XFire proxy, and only
 * after that succeeds does it flag the source rows as sent. serverSynchronous is the receiving end
 * and writes the rows into destination tables.
 */
package com.caltelor.webservices;

import com.caltelor.entity.data.Table;
import com.caltelor.entity.role.Role;
import com.caltelor.entity.role.RoleParameter;
import com.caltelor.util.Config;
import com.caltelor.util.PublicMethod;
import com.caltelor.util.ReadSourceData;
import com.caltelor.util.WriteDestinationData;
import com.caltelor.util.WriteSourceFlagData;
import com.caltelor.util.db.DataBase;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.codehaus.xfire.XFireFactory;
import org.codehaus.xfire.client.XFireProxyFactory;
import org.codehaus.xfire.service.Service;
import org.codehaus.xfire.service.binding.ObjectServiceFactory;

public class SynchronousImpl implements ISynchronous {
	
	
	public String clientSynchronous(String roleid, String param) {
		String ret="success";
		DataBase db=new DataBase();
		try {
			Role role= PublicMethod.getRoleDefine(db, roleid);
			Map<String,RoleParameter> paramMap=PublicMethod.getParameterMap(role, param);
			List<Table> tables=ReadSourceData.getRoleSourceData(db, role, paramMap);
			// The connection is closed before the remote call, so it is not held while waiting;
			// the flagging step is not given db.
			db.close();
			//同步源数据
			Service service = new ObjectServiceFactory().create(ISynchronous.class);
	        XFireProxyFactory factory = new XFireProxyFactory(
	                XFireFactory.newInstance().getXFire());
	        // On the center server no remote call is made, and the rows are flagged straight away.
	        if(Config.getServertype()!=Config.SERVER_TYPE_CENTER){
	        	ISynchronous sync=(ISynchronous)factory.create(service, Config.getCenterserverurl());
	        	ret = sync.serverSynchronous(role,tables);
	        	// the center did not write the rows, so they stay unflagged and can be sent again
	        	if(!"success".equals(ret)) return ret;
	        }
			//改变数据标识
	        WriteSourceFlagData.excuteUpdateRoleTable(role, tables);
		} catch (Exception e) {
			e.printStackTrace();
			db.close();
			// Errors come back as "fail:" plus the message instead of an exception, so callers
			// must check the returned string.
			ret="fail:"+e.getMessage();
		}
		return ret;
	}

	public String serverSynchronous(Role role,Collection<Table> tabledata){
		String ret="success";
		try {
			WriteDestinationData.excuteUpdateRoleTable(role, tabledata);
		} catch (Exception e) {
			e.printStackTrace();
			// This plain "fail" is returned unchanged by the client, which then leaves the rows
			// unflagged.
			ret="fail";
		}
		return ret;
	}
}
