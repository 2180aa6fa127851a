package com.zoho.me.security.alert.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;
import com.sun.net.httpserver.HttpServer;

import example.ExampleHost;
import example.SecurityAlertService;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each use that the host makes of the library, as the example host makes it, against the service stand-in on a free port of this machine.
 */
public class SecurityAlertContactTest {

	/**
	 * The schedule that a first save creates to poll the verification status.
	 */
	private static final String VERIFICATION = "Security Subscribe Email Verification";
	private static Config config;
	private static Properties props;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 takes a free port, and a null keystore gives plain HTTP.
		HttpServer service = SecurityAlertService.start(0, null, null);
		// The file sits where Config looks for it from the working directory, and it is written
		// before the first Config.getInstance call in this class.
		new File("../conf").mkdirs();
		try (FileWriter out = new FileWriter("../conf/secalt.properties")) {
			out.write("app_url=http://127.0.0.1:" + service.getAddress().getPort() + "\nnotification_handler=example.ExampleHost\n");
		}
		config = Config.getInstance();
		props = config.getConfigProp();
	}

	@Before
	public void reset() {
		// Removes every key that a save or a check sets, so each test starts as an unregistered
		// installation.
		props.keySet().removeAll(Arrays.asList("installation_id", "added_time", "modified_time", "email_verification", "update_required"));
		props.setProperty("data_handler", "example.ExampleHost");
		config.storeProperties(props);
		// BeanUtil hands out one Persistence for the whole JVM, so rows left by one test would
		// otherwise be counted in the next.
		persistence().rows("Schedule").clear();
		persistence().rows("Task_Input").clear();
	}

	@Test
	public void initCreatesTheStartUpSchedulesOnceAndNoneOnceRegistered() {
		new SecurityAlertContact().init(true);
		// The second init must find the schedules by name and add none.
		new SecurityAlertContact().init(true);
		assertEquals(1, schedules("SecurityAlertContactCollection"));
		assertEquals(1, schedules("Security Notification Scheduler"));
		// Called directly to empty the tables between the two halves of this test.
		reset();
		// With an installation id already stored, init creates no schedule at all.
		props.setProperty("installation_id", "registered");
		new SecurityAlertContact().init(true);
		assertEquals(0, persistence().get("Schedule", null).size("Schedule"));
	}

	@Test
	public void firstSaveRegistersTheInstallationAndAwaitsVerification() {
		// With no installation_id, the service treats the save as an add and answers with a new
		// installationid and a digest.
		JSONObject answer = save(contact("first@example.com"));
		assertEquals(answer.getString("installationid"), props.getProperty("installation_id"));
		assertNotNull(props.getProperty("added_time"));
		assertNotNull(props.getProperty("modified_time"));
		assertEquals("false", props.getProperty("update_required"));
		assertEquals("pending", props.getProperty("email_verification"));
		assertEquals("first@example.com", config.getPrimaryContact());
		assertEquals(answer.getString("digest"), config.getDigest());
		assertEquals(1, schedules(VERIFICATION));
	}

	@Test
	public void laterSaveOfAnotherEmailIsPendingAgainAndAFailedOneNeedsUpdate() {
		save(contact("first@example.com"));
		String digest = config.getDigest();
		// Marks the first address as verified, so the save of a different address must bring
		// verification back.
		props.setProperty("email_verification", "Opt-in");
		save(contact("second@example.com"));
		assertEquals("second@example.com", config.getPrimaryContact());
		// The service makes a new digest whenever the email differs, ignoring case.
		assertNotEquals(digest, config.getDigest());
		assertTrue(config.isEmailVerificationRequired());
		assertFalse(config.isUpdateRequired());
		// An id the service does not know gets "Unknown installation unknown" instead of success,
		// which must set update_required.
		props.setProperty("installation_id", "unknown");
		save(contact("second@example.com"));
		assertTrue(config.isUpdateRequired());
		props.remove("installation_id");
		props.setProperty("update_required", "false");
		// An empty form has no primary contact, which the service refuses with
		// "Primary_contact_email is required"; nothing is registered.
		save(new AlertCommonData());
		assertTrue(config.isUpdateRequired());
		assertNull(props.getProperty("installation_id"));
	}

	@Test
	public void formShowsTheRadioStatesOfTheSavedContact() {
		// The order is autoPatchYes, autoPatchNo, publicHostingYes, publicHostingNo. For example,
		// ("Yes","No") checks the first and the last, and two nulls check only auto upgrade No.
		assertEquals("checked,,,checked", radios("Yes", "No"));
		assertEquals(",checked,checked,", radios("No", "Yes"));
		assertEquals(",checked,,", radios(null, null));
	}

	@Test
	public void dailyVerificationStoresTheFinalStatusOrExpiresAndThenStops() throws Exception {
		Scheduler scheduler = (Scheduler) BeanUtil.lookup("Scheduler");
		AlertCommonData acd = contact("first@example.com");
		// A country with a space checks the status request end to end: the service decodes the
		// query and compares it with the country it registered.
		acd.setCountry("United States");
		save(acd);
		// The service still reports its pending status, so the schedule must survive this run.
		scheduler.executeNow(VERIFICATION);
		assertEquals("pending", config.getEmailVerificationStatus());
		assertEquals(1, schedules(VERIFICATION));
		// Follows the opt-in link, as the reader of the mail would.
		new Connector().secureConnect(Constants.getAppUrl() + "/optin?ins=" + config.getInstallationID() + "&digest=" + config.getDigest(), null, "GET", null, null);
		scheduler.executeNow(VERIFICATION);
		assertEquals("Opt-in", config.getEmailVerificationStatus());
		// A final status removes the verification schedule.
		assertEquals(0, schedules(VERIFICATION));
		save(contact("second@example.com"));
		// Backdates the last change by eight days while the new address is still pending, so the
		// next run gives Expired instead of pending.
		props.setProperty("modified_time", Long.toString(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)));
		scheduler.executeNow(VERIFICATION);
		assertEquals("Expired", config.getEmailVerificationStatus());
		assertEquals(0, schedules(VERIFICATION));
	}

	@Test
	public void onlyTheDataHandlersUsersMayUpdateTheContact() {
		// ExampleHost allows only the remote user "admin".
		assertTrue(Util.allowContactUpdate(ExampleHost.requestOf("admin")));
		assertFalse(Util.allowContactUpdate(ExampleHost.requestOf("guest")));
		// A data handler class that cannot be loaded denies every user, even admin.
		props.setProperty("data_handler", "example.NoSuchHandler");
		config.storeProperties(props);
		assertFalse(Util.allowContactUpdate(ExampleHost.requestOf("admin")));
	}

	@Test
	public void connectorKeepsTheErrorBodyOfAFailedRequest() throws Exception {
		Connector connector = new Connector();
		// An unknown ins and digest get 404 from the service, so secureConnect returns null and
		// keeps the response body as the error message.
		assertNull(connector.secureConnect(Constants.getAppUrl() + "/statuscheck?ins=none&digest=none&country=IN", null, "GET", null, null));
		assertEquals(404, connector.getResponseCode());
		assertEquals("Unknown installation or digest", connector.getErrorMsg().trim());
	}

	private static Persistence persistence() {
		return (Persistence) BeanUtil.lookup("Persistence");
	}

	private static int schedules(String name) {
		// Counts the Schedule rows whose SCHEDULE_NAME equals name.
		return persistence().get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_NAME"), name, QueryConstants.EQUAL)).size("Schedule");
	}

	private static AlertCommonData contact(String email) {
		AlertCommonData acd = new AlertCommonData();
		acd.setPrimaryContact(email);
		acd.setCountry("IN");
		return acd;
	}

	private static JSONObject save(AlertCommonData acd) {
		// Every save attaches ExampleHost's records, so the request always carries product form
		// data.
		acd.setProductSpecificFormData(new ExampleHost());
		return new SecurityAlertContact().uploadContactInfo(acd);
	}

	private static String radios(String autoUpgrade, String publicCloud) {
		AlertCommonData acd = contact("first@example.com");
		acd.setAutoUpgrade(autoUpgrade);
		acd.setPublicCloud(publicCloud);
		save(acd);
		// Each radio getter gives "checked" or an empty string, which the expected strings in
		// formShowsTheRadioStatesOfTheSavedContact rely on.
		return config.isAutoPatchYes() + "," + config.isAutoPatchNo() + "," + config.isPublicHostingYes() + "," + config.isPublicHostingNo();
	}
}
