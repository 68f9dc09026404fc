/*
 * Runs as the MIDlet that hosts a license manager wrapper and a Piglet-based app. On the first
 * start it shows a start form whose commands reach the wrapper: license check, license
 * information, service fee payment and app data. The wrapper reports outcomes through
 * _notifyStatus, which opens the LMGFlow menu, the purchase options, an alert or exits. A
 * successful fee payment is stored in licensed, and later starts then open the menu without asking
 * the wrapper again.
 */
import com.ellavik.LicenseInfo;
import com.ellavik.LicenseManagerIntf;
import com.ellavik.LmWrapper;
import com.ellavik.PurchaseItem;
import com.ellavik.db.DBStore;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class LMX
extends MIDlet
implements LicenseManagerIntf,
CommandListener {
    /**
     * Holds the screen that was last shown.
     */
    Displayable currentDisplayable = null;
    Display display = null;
    Command exitCommand;
    Command startCommand;
    Command setDataCommand;
    Command licenseInfoCommand;
    Command startLicenseCommand;
    Command serviceApiCommand;
    Command okCommand;
    Command payCommand;
    TextField contentIdField;
    /**
     * Created in the constructor with this midlet as its callback target, so every status it
     * reports arrives at _notifyStatus.
     */
    LmWrapper licenseWrapper;
    /**
     * The hosted app, created in initApp and restarted by resumeOrStart.
     */
    X app = null;
    // Sample ids: the licence records are named after them and MIDP allows 32 characters for a
    // record store name, and the SMS payload takes the product id as 3 characters and a number.
    private static String productId = "LMX101";
    private static String vendorCode = "V100";
    private static String resellerName = "YOUR_APP_NAME";
    /**
     * When set, the next non-first startApp restarts the hosted app instead of checking the
     * license.
     */
    boolean resumePending = false;
    private boolean licensed;
    Form form;

    public LMX() {
        // The wrapper is built before the display is fetched, with the static ids above and this
        // midlet as listener.
        this.licenseWrapper = new LmWrapper(vendorCode, productId, resellerName, this);
        // Registers this midlet for Piglet's delegating methods and for LMVirtDispl.getDisplay.
        LMVirtDispl.mmLMMidlet = this;
        this.display = Display.getDisplay(this);
    }

    private void showMainMenu() {
        // Each call builds a new LMGFlow menu bound to the same wrapper.
        LMGFlow lMGFlow = new LMGFlow(this, this.licenseWrapper);
        this.display.setCurrent(lMGFlow);
    }

    protected void initApp() {
        try {
            // vLMInit must run before startApp: it sets X.instance, which X.startApp passes to
            // LMVirtDispl.getDisplay. Any exception is only printed.
            this.app = new X();
            LMVirtDispl.vSetMidlet(this);
            this.app.vLMInit();
            this.app.startApp();
        }
        catch (Exception exception) {
            System.out.println("ERR:" + exception.getMessage());
        }
    }

    private void resumeOrStart() {
        // The flag is cleared before restarting, so a failing restart is not retried on the next
        // start.
        if (this.resumePending) {
            this.resumePending = false;
            try {
                if (this.app != null) {
                    this.app.startApp();
                }
            }
            catch (Exception exception) {
                System.out.println("ERR:" + exception.getMessage());
            }
        } else if (this.licensed || this.licenseWrapper.startLM()) {
            this.showMainMenu();
        }
    }

    /**
     * The first start shows the start form, whose Start runs the license manager; later starts
     * (a resume, or the license manager handing back) go on as resumeOrStart says.
     */
    protected void startApp() {
        // form is set only by showStartForm, so a null form means this is the first start.
        if (this.form == null) {
            this.showStartForm();
        } else {
            this.resumeOrStart();
        }
    }

    /**
     * From the start form the license manager, the license information, the service fee and the
     * app data can each be chosen.
     */
    private void showStartForm() {
        this.form = new Form("LM MIDP Sample");
        // Each Command is kept in a field because commandAction tells them apart by identity.
        this.form.addCommand(this.startCommand = new Command("Start", Command.SCREEN, 1));
        this.form.addCommand(this.licenseInfoCommand = new Command("License Info", Command.SCREEN, 2));
        this.form.addCommand(this.serviceApiCommand = new Command("Service Api", Command.SCREEN, 3));
        this.form.addCommand(this.setDataCommand = new Command("Set Data", Command.SCREEN, 4));
        this.form.addCommand(this.startLicenseCommand = new Command("License Manager", Command.SCREEN, 5));
        this.form.addCommand(this.exitCommand = new Command("Exit", Command.EXIT, 0));
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    protected void destroyApp(boolean unconditional) {
        // The unconditional flag is ignored; the midlet always reports itself destroyed.
        this.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public void commandAction(Command command, Displayable displayable) {
        // Exit is matched by its label, not its identity. The Exit commands on the start, service
        // and license information forms all close the midlet, even though the field is reassigned
        // for each form.
        if (command.getLabel().equals("Exit")) {
            this.destroyApp(false);
        } else if (command == this.startCommand) {
            if (this.licensed) {
                this.showMainMenu();
            } else if (this.licenseWrapper.startLM()) {
                this.showMainMenu();
            }
        } else if (command == this.setDataCommand) {
            this.licenseWrapper.setAppSpecificData("Samplet Text");
        } else if (command == this.licenseInfoCommand) {
            this.showLicenseInfo();
        } else if (command == this.okCommand) {
            // Going back through startApp reaches resumeOrStart, because the start form already
            // exists.
            this.startApp();
        } else if (command == this.serviceApiCommand) {
            this.showServiceForm();
        } else if (command == this.payCommand) {
            this.purchaseService();
        } else if (command == this.startLicenseCommand) {
            // Unlike Start, the result of startLM is discarded here, and the menu is not opened.
            this.licenseWrapper.startLM();
        }
    }

    public void _startApp() {
        this.startApp();
    }

    public void _destroyApp() {
        this.destroyApp(true);
    }

    public String[] getEmailInfo() {
        // Reads every record from the record store named "lminfo".
        DBStore dBStore = new DBStore("lminfo");
        return dBStore.getRecords();
    }

    private void purchaseService() {
        String string = this.contentIdField.getString();
        // A null value or a value of spaces only counts as blank.
        if (string != null && string.trim().length() > 0) {
            // The field is numeric with at most 8 digits, so parseInt fits in an int; blank input
            // reports INVALID_SERVICE_FEE instead.
            this.licenseWrapper.payServiceFee(Integer.parseInt(string), "Sample Content");
        } else {
            // Blank input goes through the same status path as a fee the wrapper rejects, so the
            // same alert is shown.
            this._notifyStatus(INVALID_SERVICE_FEE);
        }
    }

    private void showServiceForm() {
        Form form = new Form("Service Api");
        // A NUMERIC TextField with a maximum size of 8 accepts only up to 8 digits.
        this.contentIdField = new TextField("Enter Content ID:", "", 8, TextField.NUMERIC);
        form.append(this.contentIdField);
        // Replaces exitCommand; this Exit still works because commandAction compares labels.
        form.addCommand(this.exitCommand = new Command("Exit", Command.EXIT, 0));
        form.addCommand(this.payCommand = new Command("Ok", Command.OK, 4));
        form.setCommandListener(this);
        this.display.setCurrent(form);
    }

    /**
     * SERVICE_FEE_SUCCESS records the license so later starts skip the license manager;
     * HAS_VALID_LICENSE and LIC_ACTIVATION_INPROCESS show the menu without recording it, and
     * unknown codes are ignored.
     */
    public void _notifyStatus(int status) {
        // These constants are not declared in this class; they are inherited from
        // LicenseManagerIntf.
        if (status == SERVICE_FEE_SUCCESS) {
            this.licensed = true;
            this.showMainMenu();
        } else if (status == DISPLAY_MENU_OPTIONS) {
            // The wrapper asks for purchase choices, and the flow is built with the wrapper's
            // purchase options.
            this.displayMenuOptions();
        } else if (status == INVALID_SERVICE_FEE) {
            this.showInvalidIdAlert();
        } else if (status == HAS_VALID_LICENSE) {
            this.showMainMenu();
        } else if (status == LIC_ACTIVATION_INPROCESS) {
            this.showMainMenu();
        } else if (status == LIC_ACTIVATION_PENDING) {
            // With activation still pending, the midlet exits instead of opening the menu.
            this.destroyApp(false);
        }
    }

    private void showInvalidIdAlert() {
        Alert alert = new Alert("ServieFee");
        alert.setString("Invalid content Id");
        // Under MIDP, an Alert shown without a next displayable returns to the previous screen
        // once dismissed. FOREVER keeps it up until the user dismisses it.
        alert.setTimeout(Alert.FOREVER);
        this.display.setCurrent(alert);
    }

    public void displayMenuOptions() {
        PurchaseItem[] purchaseItemArray = this.licenseWrapper.getPurchaseOptions();
        // This constructor overload also takes the purchase items, unlike the plain menu built in
        // showMainMenu.
        LMGFlow lMGFlow = new LMGFlow(this, this.licenseWrapper, purchaseItemArray);
        this.display.setCurrent(lMGFlow);
    }

    private void showLicenseInfo() {
        Form form = new Form("LM MIDP Sample");
        form.append("License Information :");
        LicenseInfo licenseInfo = this.licenseWrapper.getLicenseInfo();
        // Other types than no license print the details, and only the full, periodic and trial
        // types print a type line.
        if (licenseInfo.getLicenseType() != LicenseInfo.NO_LICENSE) {
            if (licenseInfo.getLicenseType() == LicenseInfo.FULL_LICENSE) {
                form.append("\nLicense Type: Full License\n");
            } else if (licenseInfo.getLicenseType() == LicenseInfo.PERIODIC_LICENSE) {
                form.append("\nLicense Type: Periodic License\n");
            } else if (licenseInfo.getLicenseType() == LicenseInfo.TRIAL_VERSION) {
                form.append("\nLicense Type: Trial License\n");
            }
            form.append("\nAID: " + licenseInfo.getAID() + "\n");
            form.append("RID: " + licenseInfo.getResellerID() + "\n");
            form.append("License Code: " + licenseInfo.getLicenseCode() + "\n");
            // The created and expiry values are used as milliseconds since the epoch, which is
            // what Date(long) takes.
            form.append("Created Date: " + new Date(licenseInfo.getCreatedDate()) + "\n");
            form.append("Expiration Date: " + new Date(licenseInfo.getExpiryDate()) + "\n");
            form.append("\nSubscription: " + licenseInfo.getSubscription() + "\n");
            form.append("\nExpired: " + licenseInfo.isExpired() + "\n");
        } else {
            form.append("\nLicense Status: No License");
        }
        // Ok leads back through startApp into resumeOrStart.
        form.addCommand(this.okCommand = new Command("Ok", Command.OK, 4));
        form.addCommand(this.exitCommand = new Command("Exit", Command.EXIT, 0));
        form.setCommandListener(this);
        this.display.setCurrent(form);
    }
}
