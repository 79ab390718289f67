// Stand-in for the ArcIMS Java connector (com.esri.aims.mtier): a service to register, start or drop on the server.
// Registering writes its AXL (the config contents, or the config file's) into the server's services folder with a
// settings file (virtual server, output folder and URL, status); the server refuses what ArcIMS would refuse.
package com.esri.aims.mtier.model.admin;

import com.esri.aims.mtier.io.AuthenticationException;
import com.esri.aims.mtier.io.ConnectionParameterException;
import com.esri.aims.mtier.io.ConnectionProxy;
import com.esri.aims.mtier.io.StandInServer;
import com.esri.aims.mtier.io.http.UnableToPingEsrimapException;
import com.esri.aims.mtier.model.axl.AXLAttributeException;
import com.esri.aims.mtier.model.axl.ErrorAndWarningException;
import com.esri.xml.sax.SAXException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

public class Service {

	private String name;
	private String configFile;
	private int configFileLength;
	private byte[] configContents;
	private int outputCleanup;
	private String outputDir;
	private String outputURL;
	private int pixelCount;
	private int imageType;
	private String virtualServerName;
	private String virtualServerType;
	private String virtualServerVersion;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}

	public void setConfigFileLength(int configFileLength) {
		this.configFileLength = configFileLength;
	}

	public void setConfigContents(String configContents) {
		this.configContents = configContents == null ? null : configContents.getBytes(StandardCharsets.UTF_8);
	}

	/** Reads the AXL text from the stream, closing it when asked. */
	public void setConfigContents(InputStream in, boolean closeStream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n = in.read(buf); n != -1; n = in.read(buf))
			out.write(buf, 0, n);
		configContents = out.toByteArray();
		if (closeStream)
			in.close();
	}

	public void setOutputCleanup(int outputCleanup) {
		this.outputCleanup = outputCleanup;
	}

	public void setOutputDir(String outputDir) {
		this.outputDir = outputDir;
	}

	public void setOutputURL(String outputURL) {
		this.outputURL = outputURL;
	}

	public void setPixelCount(int pixelCount) {
		this.pixelCount = pixelCount;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public void setVirtualServer(String name, String type, String version) {
		this.virtualServerName = name;
		this.virtualServerType = type;
		this.virtualServerVersion = version;
	}

	/** Registers the service (stopped) from its config contents, or from its config file when there are none. */
	public void addService(ConnectionProxy conn) throws UnableToPingEsrimapException, AXLAttributeException,
			ErrorAndWarningException, ConnectionParameterException, AuthenticationException, SAXException {
		StandInServer.checkConnection(conn, true);
		checkName();
		if (!StandInServer.IMAGE_SERVER[0].equals(virtualServerName))
			throw new ErrorAndWarningException("virtual server not available: " + virtualServerName);
		if (StandInServer.hasService(name))
			throw new ErrorAndWarningException("Service already exists: " + name);
		byte[] axl = configContents;
		if ((axl == null || axl.length == 0) && configFile != null && !configFile.equals("")) {
			try {
				axl = Files.readAllBytes(new File(configFile).toPath());
			} catch (IOException e) {
				throw new ErrorAndWarningException("cannot read config file " + configFile + ": " + e.getMessage());
			}
		}
		if (axl == null || axl.length == 0)
			throw new ErrorAndWarningException("service " + name + " has no configuration");
		StandInServer.parseAxl(axl);

		Properties info = new Properties();
		info.setProperty("status", "stopped");
		info.setProperty("virtualServer", virtualServerName);
		put(info, "virtualServerType", virtualServerType);
		put(info, "virtualServerVersion", virtualServerVersion);
		put(info, "configFile", configFile);
		put(info, "outputDir", outputDir);
		put(info, "outputURL", outputURL);
		info.setProperty("outputCleanup", String.valueOf(outputCleanup));
		info.setProperty("pixelCount", String.valueOf(pixelCount));
		info.setProperty("imageType", String.valueOf(imageType));
		StandInServer.writeServiceAxl(name, axl);
		StandInServer.saveServiceInfo(name, info);
	}

	public void startService(ConnectionProxy conn) throws UnableToPingEsrimapException, AXLAttributeException,
			ErrorAndWarningException, ConnectionParameterException, AuthenticationException {
		StandInServer.checkConnection(conn, true);
		checkName();
		if (!StandInServer.hasService(name))
			throw new ErrorAndWarningException("Service does not exist: " + name);
		Properties info = StandInServer.serviceInfo(name);
		// Starting only flips the saved status to started, and nothing loads the service's map.
		// ArcIMS instead starts the service on its spatial server.
		info.setProperty("status", "started");
		StandInServer.saveServiceInfo(name, info);
	}

	public void removeService(ConnectionProxy conn) throws UnableToPingEsrimapException, AXLAttributeException,
			ErrorAndWarningException, ConnectionParameterException, AuthenticationException, SAXException {
		StandInServer.checkConnection(conn, true);
		checkName();
		if (!StandInServer.hasService(name))
			throw new ErrorAndWarningException("Service does not exist: " + name);
		StandInServer.deleteService(name);
	}

	private void checkName() throws AXLAttributeException {
		if (name == null || name.trim().equals(""))
			throw new AXLAttributeException("service name is required");
		if (name.indexOf('/') >= 0 || name.indexOf('\\') >= 0)
			throw new AXLAttributeException("invalid service name: " + name);
	}

	private static void put(Properties p, String key, String value) {
		if (value != null)
			p.setProperty(key, value);
	}
}
