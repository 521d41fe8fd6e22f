/*
 * Declares both ends of a sync. The client end reads a role's source data from an id and a
 * parameter string, and the server end writes table data received for a role; both return a result
 * string.
 */
package com.caltelor.webservices;

import com.caltelor.entity.data.Table;
import com.caltelor.entity.role.Role;

import java.util.Collection;

public interface ISynchronous {
	
	/** 同步源数据
	 * @param roleid	角色ID
	 * @param param 角色参数
	 * @return 同步结果
	 */
	public String clientSynchronous(String roleid,String param);
	
	
	
	/** 服务器同步接口
	 * @param role 角色
	 * @param tabledata 角色数据
	 * @return 同步结果
	 */
	public String serverSynchronous(Role role,Collection<Table> tabledata);
}
