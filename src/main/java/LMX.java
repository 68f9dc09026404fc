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

/**
 * Hosting MIDlet that runs the license manager first and then hands the screen to the licensed
 * menu or the wrapped X application.
 */
public class LMX
extends MIDlet
implements LicenseManagerIntf,
CommandListener {
    Displayable currentDisplayable = null;
    Display display = null;
    Command exitCommand;
    Command startCommand;
    Command unusedCommandC;
    Command unusedCommandD;
    Command unusedCommandE;
    Command unusedCommandF;
    Command unusedCommandG;
    Command setDataCommand;
    Command unusedCommandI;
    Command licenseInfoCommand;
    Command startLicenseCommand;
    Command serviceApiCommand;
    Command okCommand;
    Command unusedCommandN;
    Command unusedCommandO;
    Command payCommand;
    TextField contentIdField;
    LmWrapper licenseWrapper;
    X app = null;
    // Sample ids: the licence records are named after them and MIDP allows 32 characters for a
    // record store name, and the SMS payload takes the product id as 3 characters and a number.
    private static String productId = "LMX101";
    private static String vendorCode = "V100";
    private static String resellerName = "YOUR_APP_NAME";
    boolean resumePending = false;
    private boolean licensed;
    Form form;

    public LMX() {
        this.licenseWrapper = new LmWrapper(vendorCode, productId, resellerName, this);
        // The static midlet reference must be set before anything reaches Piglet or LMVirtDispl,
        // which dereference it without a null check.
        LMVirtDispl.mmLMMidlet = this;
        this.display = Display.getDisplay(this);
    }

    private void showMainMenu() {
        LMGFlow lMGFlow = new LMGFlow(this, this.licenseWrapper);
        this.display.setCurrent(lMGFlow);
    }

    /**
     * X's startApp is called only after vLMInit has set X.instance, which startApp needs to find
     * the display.
     */
    protected void initApp() {
        try {
            this.app = new X();
            LMVirtDispl.vSetMidlet(this);
            this.app.vLMInit();
            this.app.startApp();
        }
        catch (Exception exception) {
            System.out.println(new StringBuffer().append("ERR:").append(exception.getMessage()).toString());
        }
    }

    private void resumeOrStart() {
        // A pending resume skips the license check and restarts the app; otherwise the license
        // manager runs unless a license is already held.
        if (this.resumePending) {
            this.resumePending = false;
            try {
                if (this.app != null) {
                    this.app.startApp();
                }
            }
            catch (Exception exception) {
                System.out.println(new StringBuffer().append("ERR:").append(exception.getMessage()).toString());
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
        this.form.addCommand(this.startCommand = new Command("Start", 1, 1));
        this.form.addCommand(this.licenseInfoCommand = new Command("License Info", 1, 2));
        this.form.addCommand(this.serviceApiCommand = new Command("Service Api", 1, 3));
        this.form.addCommand(this.setDataCommand = new Command("Set Data", 1, 4));
        this.form.addCommand(this.startLicenseCommand = new Command("License Manager", 1, 5));
        this.form.addCommand(this.exitCommand = new Command("Exit", 7, 0));
        this.form.setCommandListener(this);
        this.display.setCurrent(this.form);
    }

    protected void destroyApp(boolean unconditional) {
        this.notifyDestroyed();
    }

    protected void pauseApp() {
    }

    public void commandAction(Command command, Displayable displayable) {
        // Exit is matched by label, so every Command labelled "Exit" destroys the app, whichever
        // screen created it.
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
            this.startApp();
        } else if (command == this.serviceApiCommand) {
            this.showServiceForm();
        } else if (command == this.payCommand) {
            this.purchaseService();
        } else if (command == this.startLicenseCommand) {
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
        DBStore dBStore = new DBStore("lminfo");
        return dBStore.getRecords();
    }

    private void purchaseService() {
        String string = this.contentIdField.getString();
        if (string != null && string.trim().length() > 0) {
            // The field is numeric with at most 8 digits, so parseInt fits in an int; blank input
            // reports status 3 instead.
            this.licenseWrapper.payServiceFee(Integer.parseInt(string), "Sample Content");
        } else {
            this._notifyStatus(3);
        }
    }

    private void showServiceForm() {
        Form form = new Form("Service Api");
        // Constraint 2 makes the field numeric-only, capped at 8 characters.
        this.contentIdField = new TextField("Enter Content ID:", "", 8, 2);
        form.append(this.contentIdField);
        form.addCommand(this.exitCommand = new Command("Exit", 7, 0));
        form.addCommand(this.payCommand = new Command("Ok", 4, 4));
        form.setCommandListener(this);
        this.display.setCurrent(form);
    }

    /**
     * Status 0 records the license so later starts skip the license manager; statuses 4 and 6 show
     * the menu without recording it, and unknown codes are ignored.
     */
    public void _notifyStatus(int status) {
        if (status == 0) {
            this.licensed = true;
            this.showMainMenu();
        } else if (status == 2) {
            this.displayMenuOptions();
        } else if (status == 3) {
            this.showInvalidIdAlert();
        } else if (status == 4) {
            this.showMainMenu();
        } else if (status == 6) {
            this.showMainMenu();
        } else if (status == 5) {
            this.destroyApp(false);
        }
    }

    private void showInvalidIdAlert() {
        Alert alert = new Alert("ServieFee");
        alert.setString("Invalid content Id");
        // A timeout of -2 keeps the alert up until the user dismisses it.
        alert.setTimeout(-2);
        this.display.setCurrent(alert);
    }

    public void displayMenuOptions() {
        PurchaseItem[] purchaseItemArray = this.licenseWrapper.getPurchaseOptions();
        LMGFlow lMGFlow = new LMGFlow(this, this.licenseWrapper, purchaseItemArray);
        this.display.setCurrent(lMGFlow);
    }

    private void showLicenseInfo() {
        Form form = new Form("LM MIDP Sample");
        form.append("License Information :");
        LicenseInfo licenseInfo = this.licenseWrapper.getLicenseInfo();
        // Type 15 means no license; other types print the details, and types outside 2, 0 and 4
        // print no type line.
        if (licenseInfo.getLicenseType() != 15) {
            if (licenseInfo.getLicenseType() == 2) {
                form.append("\nLicense Type: Full License\n");
            } else if (licenseInfo.getLicenseType() == 0) {
                form.append("\nLicense Type: Periodic License\n");
            } else if (licenseInfo.getLicenseType() == 4) {
                form.append("\nLicense Type: Trial License\n");
            }
            form.append(new StringBuffer().append("\nAID: ").append(licenseInfo.getAID()).append("\n").toString());
            form.append(new StringBuffer().append("RID: ").append(licenseInfo.getResellerID()).append("\n").toString());
            form.append(new StringBuffer().append("License Code: ").append(licenseInfo.getLicenseCode()).append("\n").toString());
            form.append(new StringBuffer().append("Created Date: ").append(new Date(licenseInfo.getCreatedDate())).append("\n").toString());
            form.append(new StringBuffer().append("Expiration Date: ").append(new Date(licenseInfo.getExpiryDate())).append("\n").toString());
            form.append(new StringBuffer().append("\nSubscription: ").append(licenseInfo.getSubscription()).append("\n").toString());
            form.append(new StringBuffer().append("\nExpired: ").append(licenseInfo.isExpired()).append("\n").toString());
        } else {
            form.append("\nLicense Status: No License");
        }
        // Both commands are recreated each time, and commandAction compares okCommand by identity,
        // so only the latest form's Ok matches.
        form.addCommand(this.okCommand = new Command("Ok", 4, 4));
        form.addCommand(this.exitCommand = new Command("Exit", 7, 0));
        form.setCommandListener(this);
        this.display.setCurrent(form);
    }
}
