// The example that plays the host product: it starts this library as the host does, is the host's
// data handler, product form data and scheduled task, and takes one command a line from standard input:
//   save <user> <key>=<value> ...   (keys: Primary_contact_email Secondary_contact_emails Telephone_number
//                                     domainip auto_upgrade public_cloud Country)
//   show
//   run <schedule name>              (the task engine runs that schedule's task now)
// Run it with the working directory <home>/bin, so that Config finds <home>/conf/secalt.properties.
package example;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.taskengine.Scheduler;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.zoho.me.security.alert.bean.SecurityAlertDataHandler;
import com.zoho.me.security.alert.common.AlertCommonData;
import com.zoho.me.security.alert.common.Config;
import com.zoho.me.security.alert.common.ProductSpecificFormData;
import com.zoho.me.security.alert.common.SecurityAlertContact;
import com.zoho.me.security.alert.common.Util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONObject;

public class ExampleHost implements SecurityAlertDataHandler, ProductSpecificFormData, Task {

	private static final String USAGE = "Commands: save <user> <key>=<value> ... | show | run <schedule name>";

	public static void main(String[] args) throws Exception {
		new SecurityAlertContact().init(true);
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null; line = in.readLine()) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("save") && words.length > 1) {
				save(words);
			} else if (words[0].equals("show")) {
				show();
			} else if (words[0].equals("run") && words.length > 1) {
				run(line.trim().substring(3).trim());
			} else if (!words[0].isEmpty()) {
				System.out.println(USAGE);
			}
		}
	}

	/** A request of the host's web server, signed in as user. */
	public static HttpServletRequest requestOf(String user) {
		// Only getRemoteUser answers. Every other method returns null, unlike a real servlet
		// request, and one with a primitive return type throws NullPointerException when called.
		return (HttpServletRequest) Proxy.newProxyInstance(ExampleHost.class.getClassLoader(),
				new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) -> method.getName().equals("getRemoteUser") ? user : null);
	}

	private static void save(String[] words) {
		if (!Util.allowContactUpdate(requestOf(words[1]))) {
			System.out.println(words[1] + " may not update the security alert contact");
			return;
		}
		AlertCommonData acd = new AlertCommonData();
		acd.setProductSpecificFormData(new ExampleHost());
		for (int i = 2; i < words.length; i++) {
			String[] pair = words[i].split("=", 2);
			String value = (pair.length > 1) ? pair[1] : "";
			switch (pair[0]) {
				case "Primary_contact_email": acd.setPrimaryContact(value); break;
				case "Secondary_contact_emails": acd.setSecondaryContacts(value); break;
				case "Telephone_number": acd.setTelephone(value); break;
				case "domainip": acd.setDomainIp(value); break;
				case "auto_upgrade": acd.setAutoUpgrade(value); break;
				case "public_cloud": acd.setPublicCloud(value); break;
				case "Country": acd.setCountry(value); break;
				default: System.out.println("Unknown key left out: " + pair[0]);
			}
		}
		System.out.println("Service answered: " + new SecurityAlertContact().uploadContactInfo(acd));
	}

	private static void show() {
		Config config = Config.getInstance();
		System.out.println("Installation: " + config.getConfigProp().getProperty("installation_id", "not registered"));
		System.out.println("Primary contact: " + config.getPrimaryContact());
		System.out.println("Secondary contacts: " + config.getSecondaryContact());
		System.out.println("Telephone: " + config.getTelephone());
		System.out.println("Domain or IP: " + config.getDomainIp());
		System.out.println("Auto upgrade: Yes " + radio(config.isAutoPatchYes()) + " No " + radio(config.isAutoPatchNo()));
		System.out.println("Public hosting: Yes " + radio(config.isPublicHostingYes()) + " No " + radio(config.isPublicHostingNo()));
		System.out.println("Email verification: " + config.getEmailVerificationStatus());
		System.out.println("Update required: " + config.isUpdateRequired());
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
		for (String table : new String[] {"Schedule", "Task_Input"}) {
			for (Map<String, Object> row : persistence.get(table, null).getRows(table)) {
				System.out.println(table + ": " + row);
			}
		}
	}

	private static String radio(String state) {
		return state.equals("checked") ? "(x)" : "( )";
	}

	private static void run(String scheduleName) {
		try {
			((Scheduler) BeanUtil.lookup("Scheduler")).executeNow(scheduleName);
			System.out.println("Ran " + scheduleName);
		} catch (Exception e) {
			System.out.println("Could not run " + scheduleName + ": " + e);
		}
	}

	public boolean allowUserToUpdate(HttpServletRequest request) {
		return "admin".equals(request.getRemoteUser());
	}

	public Properties getProxy() {
		if (System.getProperty("proxy.host") == null) {
			return null;
		}
		Properties proxy = new Properties();
		for (String key : new String[] {"host", "port", "username", "password"}) {
			if (System.getProperty("proxy." + key) != null) {
				proxy.setProperty(key, System.getProperty("proxy." + key));
			}
		}
		return proxy;
	}

	public JSONObject getAllRecords() {
		return new JSONObject().put("product", new JSONObject().put("name", "example host").put("version", "1.0"));
	}

	public void executeTask(TaskContext context) {
		Criteria bySchedule = new Criteria(new Column("Schedule", "SCHEDULE_ID"), context.getScheduleID(), QueryConstants.EQUAL);
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
		Object name = persistence.get("Schedule", bySchedule).getRows("Schedule").get(0).get("SCHEDULE_NAME");
		System.out.println(name + ": the product would " + ("SecurityAlertContactCollection".equals(name)
				? "collect its security alert contact form and send it" : "fetch and show its security notifications"));
	}

	public void stopTask() {
	}
}
