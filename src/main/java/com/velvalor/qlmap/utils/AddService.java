/*
 * Administers services on an ArcIMS server through a ConnectionProxy that getConn builds from a
 * fixed host, port, type and user. addService looks for the virtual server ImageServer1 and, only
 * if it finds it, adds and starts a service from a fixed AXL file. createService checks with
 * hasService, removes a same-named service with deleteService, then adds and starts the new one.
 * hasService and deleteService report their caught failures as 0 instead of throwing.
 */
package com.velvalor.qlmap.utils;

import com.esri.aims.mtier.io.AuthenticationException;
import com.esri.aims.mtier.io.ConnectionParameterException;
import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;
import com.esri.aims.mtier.model.admin.Service;
import com.esri.aims.mtier.model.admin.ServiceCollection;
import com.esri.aims.mtier.model.admin.VirtualServer;
import com.esri.aims.mtier.model.admin.VirtualServerCollection;
import com.esri.aims.mtier.model.axl.AXLAttributeException;
import com.esri.aims.mtier.model.axl.ErrorAndWarningException;
import com.esri.xml.sax.SAXException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;

public class AddService{
	/**
	 * Each call builds a new proxy, so callers share no connection object.
	 */
	public static ConnectionProxy getConn(){
		ConnectionProxy con = new ConnectionProxy(); 
		con.setHost("arcims.example");
		con.setPort(5300); 
		con.setConnectionType(90);
		con.setUsername("admin");
		con.setPassword("<PASSWORD>");
		
		return con;
	}

	public static void addService(){
		ConnectionProxy con = getConn();
		
		try{
			VirtualServerCollection vsCollection = VirtualServerCollection.getVirtualServers(con);
			VirtualServer v = null;
			boolean imageServerAvailable = false;
			// The loop stops at the first server named ImageServer1, leaving v on it; when none
			// matches, v holds the last server checked, but the flag keeps it from being used.
			for (int i = 0; i < vsCollection.size(); i++){
		           	v = vsCollection.getVirtualServer( i );
		           	if (v.getName().equals("ImageServer1")){
		               	imageServerAvailable = true;
		               	break;
		           	}
		    }

			if (imageServerAvailable){
				Service service = new Service();
				service.setName("test123456");
				 //服务配置
				String configFile = "C:/ArcIMS/Axl/nwrpisdb/九大灌区.axl";
				service.setConfigFile(configFile);
	
		     	service.setOutputCleanup(20);
		     	service.setOutputDir("C:/ArcIMS/output");
				service.setOutputURL("http://arcims.example:8080/test/goutput");
				// 1048576 is 1024 × 1024 pixels.
				service.setPixelCount(1048576);
				service.setImageType(2);
			
				// The service is bound to the found server using that server's own name, type and
				// version.
				service.setVirtualServer(v.getName(),v.getType(), v.getVersion());
				// The service is added with the config file's path and contents.
				String configInfo = new String(Files.readAllBytes(new File(configFile).toPath()), "UTF-8");

				service.setConfigContents( configInfo );
			        service.addService( con );

				service.startService(con);
			}
		}catch (Exception e){
				throw new RuntimeException(e);
		}
	}
	
	 /**
	  * Returns 1 when a service named exactly serviceName exists, else 0; each of the four caught
	  * exceptions prints its message and also yields 0, so an unreachable server reads as no
	  * service.
	  */
	 private static int hasService(ConnectionProxy conn,String serviceName){
		 	int flag =0;
	        try{
	            ServiceCollection serviceCollection = ServiceCollection.getServices(conn);
	            for(int i = 0; i < serviceCollection.size(); i++){
	            	if(serviceCollection.getService(i).getName().equals(serviceName)){
	            		flag++;
	            		break;
	            	}
	            }
	        }catch(UnableToPingEsrimapException e){
	        	System.out.println(e.getMessage());
	        }catch(ErrorAndWarningException e){
	        	System.out.println(e.getMessage());
	        }catch(ConnectionParameterException e){
	        	System.out.println(e.getMessage());
	        }catch(AuthenticationException e){
	        	System.out.println(e.getMessage());
	        }
		
		return flag;
	}

	/**
	 * Replaces any existing service of the same name, then adds and starts a new one on
	 * ImageServer1 from the AXL file. A failure is thrown on as a RuntimeException.
	 */
	public static void createService(ConnectionProxy conn,String serviceName,String axlPath,String outputDir,String outputUrl){
		try (InputStream inp = new FileInputStream(new File(axlPath))) {
			
			Service service = new Service();
			
			if(hasService(conn,serviceName)>0){//删除服务
				// Removal goes through a fresh getConn() connection rather than the conn passed
				// in, and its 1 or 0 result is only printed, so a failed removal does not stop the
				// add.
				int del = deleteService(serviceName);
				System.out.println("del"+del);
			}
			
			service.setName(serviceName);
			service.setConfigFile(axlPath);
			service.setConfigFileLength((int) new File(axlPath).length());
			// Contents come from the stream opened in the try header, which is closed when the
			// block ends, even on failure.
			service.setConfigContents(inp,false);
			service.setVirtualServer("ImageServer1","ImageServer","");
			service.setImageType(0);
			service.setOutputDir(outputDir);
			service.setOutputURL(outputUrl);
			//需要根据地图的大小给出合适的值，如果太小就会抛出异常
			service.setPixelCount(2621440);

			service.addService(conn);
			service.startService(conn);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns 1 when removeService completes and 0 when one of the six caught exceptions occurs,
	 * after printing its message; any other exception propagates.
	 */
	public static int deleteService(String serviceName){
		int state=1;
		Service service = new Service();
		try
		{
			service.setName(serviceName);
			service.removeService(getConn());
		}
		catch(UnableToPingEsrimapException e)
		{
			state=0;
			System.out.println(e.getMessage());
		}
		catch(AXLAttributeException e)
		{
			state=0;
			System.out.println(e.getMessage());
		}
		catch(ErrorAndWarningException e)
		{
			state=0;
			System.out.println(e.getMessage());
		}
		catch(ConnectionParameterException e)
		{
			state=0;
			System.out.println(e.getMessage());
		}
		catch(AuthenticationException e)
		{
			state=0;
			System.out.println(e.getMessage());
		}
		catch(SAXException e)
		{
			state=0;
			System.out.println(e.getMessage());
		}
		
		return state;
	}
	
	/**
	 * Prints hasService's 1 or 0 for one service name over the fixed connection.
	 */
	public static void main(String[] args){
		
		System.out.println(hasService(getConn(),"test123446"));
	}
}
