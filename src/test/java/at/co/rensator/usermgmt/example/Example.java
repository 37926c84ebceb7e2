/*
 * Runs the README example against a database opened by TestDb with the version string and
 * example-data.sql. A connectRDBMS call through a fresh UserManagement is expected to fail, and
 * only its message is printed. Everything after that goes through db.factory: alice logs in, takes
 * the token for project City, and prints her granted and denied services. The names of the granted
 * services then select the layers whose view, query and edit rights are printed. The connection is
 * closed last, after every answer has been read.
 */
package at.co.rensator.usermgmt.example;

import at.co.rensator.usermgmt.TestDb;
import at.co.rensator.usermgmt.UserManagement;
import at.co.rensator.usermgmt.itf.IGeoLayer;
import at.co.rensator.usermgmt.itf.IGeoLayers;
import at.co.rensator.usermgmt.itf.IGeoService;
import at.co.rensator.usermgmt.itf.IUserLogin;
import at.co.rensator.usermgmt.itf.IUserToken;
import at.co.rensator.usermgmt.itf.UserMgmtException;

import java.util.ArrayList;
import java.util.List;

/**
 * The README example: an in-memory H2 user-management database with the example data, the licence
 * check refusing the connect, then a login, a token and its services and layers, computed behind the
 * check by the parts that DefaultUserManagement.connect builds.
 */
public final class Example {

	public static void main(String[] args) throws Exception {
		TestDb db = TestDb.open("10.500.0.0", "example-data.sql");
		try {
			// Uses user "sa" with an empty password. The catch turns a refusal into a printed line
			// so the run goes on, and the objects created here are not used again.
			new UserManagement().connectRDBMS(TestDb.DRIVER, db.url, "sa", "");
		} catch (UserMgmtException e) {
			System.out.println("connectRDBMS refused: " + e.getMessage());
		}
		// The login comes from the factory that TestDb built, not from the refused connect above.
		IUserLogin login = db.factory.getLogin("alice", "secret");
		System.out.println("Login: " + login.getUserName() + " (" + login.getUserID() + "), projects "
				+ String.join(", ", login.getProjectNames()));
		IUserToken token = login.getTokenByProjectName("City");
		System.out.println("Token: " + token.getProjectName() + " for " + token.getUserName());
		// Collects only the granted service names, so the layer query below never asks for a
		// denied service.
		List<String> serviceNames = new ArrayList<String>();
		for (IGeoService service : token.getServices()) {
			System.out.println("  service " + service.getName() + " (" + service.getId() + ")");
			serviceNames.add(service.getName());
		}
		for (IGeoService service : token.getDeniedServices()) {
			System.out.println("  denied service " + service.getName() + " (" + service.getId() + ")");
		}
		// Takes the layers of every granted service in one call, by name rather than by id.
		IGeoLayers layers = token.getLayers(serviceNames);
		// Layers are read by index from 0 to getLayerCount() - 1.
		for (int i = 0; i < layers.getLayerCount(); i++) {
			IGeoLayer layer = layers.getLayer(i);
			System.out.println("  layer " + layer.getName() + " of " + layer.getService() + ": view "
					+ layer.canView() + ", query " + layer.canQueryAttributes() + ", edit " + layer.canEdit());
		}
		db.connection.close();
	}
}
