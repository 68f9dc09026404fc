/*
 * Draws a scrollable menu on a canvas and turns key, pointer and command input into actions. The
 * menu holds header rows, either purchasable items or fixed Start Game and Exit entries, and
 * recommended links with icons decoded from a newline-separated configuration string. paint works
 * out each MenuObject's virtual position once per layout and stores it in the object, and the hit
 * test and both scroll methods read those same coordinates together with iScrollOffset and
 * iMenuTop. Choosing an entry goes through showConfirm, which either shows the entry's message
 * with Ok and Cancel or records a pending level. The background thread in run then dispatches that
 * level to the main menu, the highlighted entry's action (a payment request or a link), game start
 * or exit.
 */
import com.ellavik.LmWrapper;
import com.ellavik.PurchaseItem;

import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.bouncycastle.util.encoders.Base64;

/**
 * Runnable is implemented so that one background thread, started by each constructor through
 * vStartFlow, carries out the level changes that the input handlers request.
 */
public class LMGFlow extends Canvas implements Runnable {
    /**
     * Set by vGoToLevel and by showConfirm, and cleared by run before it dispatches pendingLevel;
     * the input handlers write it and the game thread reads it.
     */
    private boolean levelChangePending = false;
    /**
     * run reads 0 as the main menu, 1 as the highlighted entry's action, 2 as game start and 3 as
     * exit; any other value only deactivates the menu.
     */
    private int pendingLevel = -1;
    /**
     * run keeps looping only while this field refers to the thread running it, and startThread
     * creates the thread only when this is still null.
     */
    private Thread gameThread = null;
    private String sLabel = "";
    private String sNote = "";
//----Graphics--
    private Image imgSpare = null;
    private Image imgFooter = null;
    private Image imgTopLeft = null;
    private Image imgTopRight = null;
    public static boolean bForceMenuRefresh = false;
//---Config param--
    public static String sConfigODPDefault = "";
    public static int iLMModel=1;
//----Runtime params
    private String sPopupText = "";
    private String sMessage = "";
    /**
     * iGetMenuIndex ignores pointer input while this is false; paint and keyPressed both set it to
     * true on every call.
     */
    private boolean bMenuActive = false;
    private int iPointerIndex = 0;
    /**
     * The cursor that scrolling and pointer input move; it can rest on a header, which
     * iHighlightIndex then skips.
     */
    int iSelectedIndex=0;
    /**
     * The entry drawn highlighted and acted on by confirmSelected and handleAction, set through
     * resetSelection and updateHighlight.
     */
    int iHighlightIndex=0;
    /**
     * Pixels by which the content is shifted up; paint, the hit test and the scroll bar all
     * subtract it from the stored object positions.
     */
    int iScrollOffset=0;
    Command cmdOk= new Command("Ok",Command.OK,1);
    Command cmdCancel= new Command("Cancel",Command.CANCEL,1);
    Command cmdSelect= new Command("Select",Command.OK,1);
    Command cmdExit= new Command("Exit",Command.EXIT,1);
    CommandListener commandListener=null;
    /**
     * Stored by showConfirm and showAlert together with the message, and read from outside the
     * instance through getAlertCode.
     */
    private int iAlertCode = 0;
    private int iAlertFlags = 0;
    /**
     * Set by vLMLicReset and consumed by showMainMenu, which clears it after using it to pick the
     * reset path.
     */
    private boolean bLicenseReset = false;
    Vector vMenuObjects = new Vector();
    /**
     * False means paint must recompute every object's position; paint sets it true once it has
     * laid out, and resetSelection or a change of canvas width set it back to false.
     */
    private boolean bMenuLayoutDirty=false;
    /**
     * Pixels moved by one scroll step in scrollUp and scrollDown.
     */
    private int iScrollStep = 50;
    /**
     * Top of the menu area, one pixel above the bottom of the header images; set by paint and used
     * by the hit test, scrollDown and the scroll bar.
     */
    private int iMenuTop = 0;
    int iCanvasWidth;
    int iCanvasHeight;
    int iLastWidth=0;
    /**
     * Updated only when a footer image is drawn, so it stays 0 without one.
     */
    int iFooterHeight=0;

    public static boolean DEF_DEB = false;
    /**
     * run returns on its next pass once this is true.
     */
    private boolean bStopped=false;
    private boolean bGaugeVisible = false;
    private Timer gaugeTimer=null;
    private boolean bGaugeRunning = false;
    private GaugeTimerTask gaugeTask=null;
    /**
     * Default grid cell size; an FO record in the configuration replaces it, and during layout the
     * text of type-2 objects can widen it.
     */
    int iItemWidth = 25;
    int iItemHeight= 25;
    LMX midlet;
    /**
     * Empty by default, so vGetMenu adds no item rows when the second constructor is used.
     */
    PurchaseItem[] purchaseItems = {};
        
    /**
     * Receives startPayment with the item id when a purchase entry is chosen.
     */
    LmWrapper paymentWrapper;

/**
 * One record per line, each ending in a newline: an FO line holding the cell width and height,
 * then DA lines holding four colon-separated parts, the last being a Base64 image; bParseODP reads
 * it.
 */
public String odpConfiStr = "ODP:FO:50:50\n"+
					"ODP:DA:1:Extra Spatials 3D:www.getjar.com/extra-spatials:iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAMAAAAp4XiDAAAAAXNSR0IArs4c6QAAAwBQTFRFAAAA////BAAAAwAAAgAAAQAAAAIB//fG//nc/NIc3rEX/+N//9th/+qkcFUKhWQMnXgPy5oUt4wS/8s8/7sNWkIHlG0NrH0RfFYI4JwX55UG1IkGTjMEbEgH/6ID348GzoQFw30GtHIGomYGilcFklwGRCsDdUoGunkPyoQT3IQHfE0EVjUDaUAE/p8Y/Kgv1HoGSSoCQSYCOSECYToEMx8D6ZEdLhoCxnUW2oMb/ooJh0oIqmMR0HsZ6Igd/a9UzGwGnlcQkFEPvmwWtGUV/XwDvF8FKhUBOB0DfUMOrFEFcToKhDwFlkYGUSkJl0wSXS4LiEUR/WcCJhECIA4CGw0DeDoP2Woc6nUmFwoCRiEJazMOPh0I6lgFdSwEoDsFVyADxEcHCgQBZSoN/E4BMBABOxQCWCQMDwYCfTQSZh8DTh4LPRgJLxMHNxUIDAMAjCQE+TkADgMA4zUDchwDTBICGwcBKw4GRhcKFAQAWRQCHwcBEQUCEQMAzSgCnx8CNgoBYBMCUhECQw4CJAcBOwwCHAgEDgQCBwIBFAYDDQQCMg8IJgwG8iUACAIBIAkFGAcE3R8AIAQAHgQAGAMAFgMAyxkBSgoBWg4CMQcBohgEPhEK+xkAKQQAIwQAGwMAEgIAwRYBOgcBLQYBCwMC0FNF7xIA1RIAsw0AnQ0AkwwAJgMACwEAgw0BfgsCUQkCHAMB4AsAxgsAvwoAqwsApgoAKAIAjgkBNQQB+gYA6QkA1gcAzgkAygcAxAYAvgYAtwUAsgUAnAQAoAYBwDs18AIA5AEA2wEA1AAAzwQAzwAAygAAxQAAwQAAvgAAuQAAtQAAsgAArgAAqgAApQAAoQAAmwAAlAAAiwAAgwAAfAAAdAAAawAAYwAAXAAAVQAATgAASQAARgAAQgAAPQAAOQAANQAAMgAALwAALQAAKwAAKAAAJwAAJAAAIwAAIAAAHgAAHQAAGwAAGQAAFgAAFQAAEgAAEAAADgAADAAACgAACQAABgAABQAACQICBAEBL8x25AAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sJBwkwCPqmmcoAAAgTSURBVEjHRVV7bBPJGR/to9eUA0GPBGQwEY5NDmJzr1RV6Uk87jgXgUJIgDsOkNIDrlcCtCmliVLUQqJSRQkCTr0CJf9UV6VVtf0Dqf+kvapVpSRu/H4kfuO3Yyd+ZL3r3Vnvrq4zdnI3a3lnZ+Y33+v3fR8YGxwfHxy/NzH+0b0HQ0O3nz388sbgTx6O3RsafDb+JzA29myi/7fj4MFYPxh8MDR2++FDGly/0d9/Y2jw+tC9iWvXLg396PYn/dfOTZyZuITWb5OnB/v7f/zJNXDtwSVwY7D/+sTgxJeg6+zh7pOnuruOHXv/ZPf7HxwjL5w/e+bsha5jXedPfnj6w+5j77x7+vyFrq6ToPfUqe7u810fgSNaranTpK2Pdw9rTT8zdXZcbde2f8/U2ak1mUzvaE1HTH2G9o5P3zJ2HNdqO0fB5lZNm6a1RaPZrWndsV2z48o2zY7dHa2aLRqNoVWzXbNXo3lbc7WtVXPVpNndqm3VGECL7sRmne6WybBFp20z6XSjLTr9Ya1OhxZ/qvv+dl2LTveq7udtur1vfNdgbEMbbaBJb/i2Xt9nbD9iMBw36g3DOzv0fc16w6bt+r2GE5sMm9r1r+oPt+jbb+3ZZujQ6vUdYLNR12w0Xv2O8bDRuPMNNPvWm5vQe8seo/FtY1+zcc9O4zbjlh8YjX1Nnc070VEjaOk1nz59xnzmit68x2x+0/zx9V7zlZ3mPeeaz3WbP242n9l+TttrfstsHvllr7m32WweBZ/dGh55fGv08ePik5Endx8/ucMM3336dJQZ/c3onZGnn4+MPEbLT0aHR34Hh+/e+Xx45BcAAKom1VRFgSJkpBqh0AAPuvHCg0JbNRlNCJJcX1VlWRREQYCCIPBSmwSVK8eVPgW2MczVzxi5WimLIoRCTVaJNQQtSbKqKhCiDYkidCdef+9Q2yHdoX2t+9577/V9QCEZkaSwOEJtSCFFGU2IaqXCCkxt7ZrKUqlQEpT1S4Ha2FCp+qcq4Je4kisXOYaiaRVZRsT9L8LxVDqzLDZABK00TqMHUBQJKFKGS+m8DEWlyhfzpWI64Pe6XD7fgj8Uq5L4LM+r+DSg0B+J4SQllBNVRmRZdjWXLSTDPm/AbrW5XQveYDQvIKurKhYBaBlhSFmtSYSywuZrDFfOrRTSsXjI51n0OK3z1jmr1RJM5FLYDJWkqyIk6o5QocjTcHm1VmNKbGE5HYv6vW6Px2Gxzs/e73GEAqEX6BQKTJWvCQyBZdGQ4TkSyQS0IJaz6XTE73M7PHab1Tq3a8Dtjy6k6i4QeI6rCshpyHyuVOEVhuOQynQll4pHgj6Py+FExsxNTbpdoeiaqytljquIEHtL4IqCLFVFTAo2l4hHkS0Op9PlsFsnBxzeQFZdC9YqV+EgBKTKQKHIkqLAYAifTkSioUWX1el22pzzk0cnrYkE14BwZeRRdDGhKCLkRZWECqZiOZWNxQKLDo/L7pyzzM8OzM5Gw2mWgxQgBI6tIGsQJ5VaI7AEJl0plU6G3T4nwlj/MTf/v4G5GYc/ll0uoesUxFtWrH7FojoIUKVk0uf3+Xxu79zslM32xfOeqRnPQjBeQPbUqQnW+E8T68BUJvTH3y+iUNpsFov9i8s9Uz1z825fvKyqHMfDr7OojsJckhkA4gHvgt9it/3TZvnXnDsc8FjcgXBaJhv5RjVQKL3qaYB/NBKfCnh+HfReHHi0KJRm2dCMKxaH+NYqBDWBxzOZkGkMppH7SKAoQKpEWH/w5qMVwEbDnsCMLVCq38ytCqViGeeCStFqI9cFSZHy/rBA0mSqUoiCZPCQze6dnl3BsS+pYnF5aVXC+hAiBeoYqpJll8CKlBEyqeD+qSCQY2GfZXZqEikjsmQ5U8xm+XpcCQgaOQfKpXQ0Hg/HgtHyi39vbPrhxXmHY8H28v44PlUrJ7M5Ib/U8DYSVucRn4wGwyHvYriSDG84uKtp6/77z3u2bjwQQYqVUe4JMJPN4ozEtQNJRm8lHvSF7K7FRCYWfulgz66tzy+/9vKGV6bT2P/lCi3kMtk8oiUp0WA9plwk7F+MxCOJgO+lA36rei0ash18ZdKLtxDpuXwuz64AgpCwa5F+EqpBdKGSjKwmlsNB+ze3/uXmxlI0NnDUFkMIRERuKV9eZTnkLwGK+DSVLtQ5A8VMtiYnbBsuLgR+dRTmrZZwQ4VKmS2wLIdDqYgKlNWvmCOuxqqxyDJQwvOzzqa/B22+ZJ0p3HJ5tcpDTBRaIVRFrhFr1lAEtyIUk4lM2v18YPLytNPuTNetrBQ4viIKENYLOk1SsiKvF3qSRFMpksik3Lsm7fMLriBWZWWlzPOCKEERa48qBkHLyrrXCBmIfJTx/vcP3xiY9tucXmzLaiqPUp+vQCg36qyskLKMKYPUIxAkxAZCs2JmLDsTmbYGlhH5splcmeNRT4FruaISNIkyWgGoISmUQtFLq9mbj1CYL0emwwlsicCWSqJcY1DvanQsEhkjS7hVYfIz1XQiZR9gUOfZ/9eZwjJmkoCaiQhrDEXU2UiSKqqYjChIMqIaTbClYik2nQE3FxcPPHLUEJkIEQ0JIj0IulFbKEWRFVGWMJ/RxxJyf3y6+uf/fHB/csqHO4wMazWIGiKBvLsGkQWegaiSNYpAReDUF0sL7oGmKYulHkcRkgSjoOxdQ2ACCZARZOLr+pEryqmQZ9rqeFH/VOR686JRvq9DSFRkkZ7kmgMpEEeuzwTmrGv0UtASfmg0wP8BsEqw4wjZBncAAAAASUVORK5CYII=\n"+
					"ODP:DA:2:Shadow:www.getjar.com/shadow-game:iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAMAAAAp4XiDAAAAAXNSR0IArs4c6QAAAwBQTFRFAAAA////fwUGHxgZVE5PXFZXlIqMPSkwTEZIWj5KcV1mbVJfHQYTWSpFZw5DUg02PwsqMQkhKAgbSCw9gWN1fRFVaTxYh3J/pZigFgUQrS5/kxJoCAIGMRkpi3+HmIyUshJ/1Ryd40+2iTVv9W7MrVSRtpmtoo+cEAIM5jCwsH2hxZ66yLLCIBkfCwoOAgIGlpaaFRYbBQYKGBsgCA0TDhIWp6yxZWhrUFlhGiEnPUxZDxkhZqreZKbaa7Poaq/iSXaYKkRXb6rWebfld67Xjcbwh7via5GtQ1hoSl9vfo2YRUlMHT5WK1t9K1FrXq7lHTNCYqreZq7eb7nvYqTUZqraXZvHVIy0IztLToGmPGSAWpS9Qm2LZqfVYqDNOFx1MVBma67eNFVsLktfHS46a6XOfsDwdbPeRWZ+WoWja5y/c6bKfqXBn87wKTQ8Mj9Im6SqYaraVHOHaYibUml4OkhRY3B4EiEqGCkzIy0zaHyIkJ6meoSKipWbn6qwBgoMCxQYTFNVmp6flpqbAgYGCA4OEhYWDRIRBgoGCg4KEhYSGBoWFhYSJiYiCwoG+uu+Ih4U/eCW061x/NCI7MiOootn89OhX1VF7sJ+mXxR47h5w6Ftcl5Brpd10LiUvKyUwbiqycCzCQYCYU40h2tHuItajHRaeWdT7a1tp6alopSHkoR44ZRZclA1Tz4xnJiVIhgRpqCcznxJt3BESzUngHBmz8fCslAaRykYmnposKmlOigfrpuRi4eFuLa1sV04ZTwok1c8LR4YhH99NxkOZC4bt6+sWSUVSB4RKxMLiD8oFwsHIg4ImkQqeTQhpkkwaF1as6KeKycma2dmEAUDGBEQUgkDNgkFqYOAIAUDiB0cBwICDgoKe3Z2n5mZc3FxrKuroqKinp6empqalpaWkpKSjo6OioqKhISEfHx8dnZ2bGxsZGRkXFxcVFRUTExMREREPj4+Ojo6NjY2MjIyLCwsJiYmIiIiHh4eGhoaFhYWEhISDg4OCgoKBgYGAgICU6HqjAAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sJBwkwK1jB6LgAAAczSURBVEjHpZZtbFPXGcePJmeLukFC1bQh3oqdjZKwykZ0GttiYmeZ4APrFIU4fkvjYNNuXdepdK0ctlVkEkpLTVQ5TjIneIQ0BmaJEIVOFaRAykLixMsLjXlZy8DY1y/X9r1+i+375mvvXBNYA+mHav8PPr7PPb/7POc5/3NtAB5RB/iaOiTb/nURJaTaa1aF5uadzutO4AQfrk10KOQSibz5R/8LffjRwsLi4qJjfmoRgPzjiFQih4IfioehqTMTE4sLM4vzi/OzczOPEbPaffJWhVqrbpb+7kFsYX5+/tw5pwOC8wuP1XbD4TggfUneUqfXvvkLzUrQCauaX5yZg+TM3Krp+QZVa6P0xq321ka5XPrSz5TaldqmZhxQfzfBcWFh6svN3cmtoOn1uVx7K7ecWlGHSl+44yioxzwydd7hfLD8fDPskkaqkMrlrzduBx1SuaT+wK6DoK1wt5Dklml4zjRzfvZBht1Ne3/VIm3RqH6960DtfgCaJZp99T/fBfLiFeSTq7PmgYGTzusP1nKoxaA/d8V5rZWobW5ulMHNad5VX/+aXAYOFbrouDXwua3PnJ4Ctx9uS1tHjclisTZMKDT6WhUAP31T2rRTLZXsv9/42c/7b1st5r5LXzZiR/6DKyZz/4D2L6e0ahioa9RJm6ANCndPmk0Tlk+PvbP75d+uavFZy0+OmS0v/M1sgCYD29VqTa1WLteDXfp3beHdKrVCqpIZHtnFvh6zufuktX/CcBhe6RRqiWyfpLlGq1ZLFZq9r7xSX1+/2qygSniyu9tmmbFYTDVwjfqmNqmkSaFtV2plhnZlnb5NrVY/kmQjXygQCvgCQWXlRvBdYFBpd0plzQaVqqFFodW2aDQyZc1jjiwR8ssEAmF1hbCsohqoW1qk2r2y1tsvwkwvv9YmU61xUsoqymCaktLqkpL160V1Op1E17hT8sXNW9fr9MpXtYo1j9eG0tKSDSUlpSVgo6BBq1TpFDKN47jJZDrY8qpeJzv8FeeYL+ALhdVVoEZ3CDbrRVOfBeqDbsMvVTfPrk1sEFZUV1ZWVoCDOtAm0w5a7qvv+k3RF841idIywaKw8gf86iqxEvxe9ZszAzDLwEBPz/A3oHrWQtYLhU5+dSXsNWgA+2XaMwPHBwoqIB/FHk7sQn0UHMT4XZd7y8JVoeDpZ8t97yT2/OGPx6fHh7o5DYVcW644zolBxh+k4VzCC+zLmVigmE2SvNnZ9U+OkkyWwXAMyzJM+gSHdJGJ/1z794U7STtr5xCQxEiWzab9z1+mNk3NLPxjnCaY1J2IO0QwhPHjY1AuaujEKCXK5oggUagM28Pz+SJs8bMJdvtzm8rv3iCo6R+n02+9NT1NE0fHh4bG8+9GJ5MM+tnQsjvOEWmi8x6aZp9JEeVbt24tjzMEMT2IYqDuT+WnQwTB4NODnw2GiOjFv9oil8llkmO89DYRWirYvIXibS4pLeWNLlEMGwPKP7MMtTzW29vbfzHGTPf2G7YxvsxQoTA/zWQwPp+/+fkffr903dPfOzUYwKdZsP9tJPrNsRGb7YKt/8JFm+2T9jdoOnOCI8QoteTKfWfdHhaj8U2ZzBNV/f2negEwNICnaPxbU1greSTRJfTm1nrxkjWlXBI6S1y4wkmz2SwG0WGiK3gtr9fmjdhmlQIzMc6hbW8YdKE9pL0TUU6OmZ5sk6+2ScWnJp/4ZvXPt6LRxxVI2hVCXb9oA+wO1Pw0kbHaoLlKkPKL8WF1d5atzxV/EUU8SKlmcl8DyqQWCZhSeYR8DLtzflWnQYBsFIy2FlrXbStqqyUtyzJ2fzaefIfq6uOOrfPnPtlfnRlmpGXnLYtl9pN36u1tsgqfY6HrEphLT5E2fjLmYuDfWuY/m3qG3Sqz7ymlr1WtjRQgbaTJeJHhV3MLCfPzF3OB9MluZqrOnQbX3tx3w9ZbYcbf1UrnYnUSXm4M48jb02uJNXrLd9kZg3VI2frmsnDyaJkJn8+2XRs6wwX84ilOsshHbz5JJnoe+qZOc8QPhM0qLgoC2ov3zk6v9Y5eRSSvc04l2DiBc3EGTpqmUFaQsf9lGcw+JOSxq2TyZFYo3qjCfoozupS5OZuUEjk4FTgyRDl7v8AkKZEVJB5fb9yC6Tf9MgDDDuA5gJNcw2jsG0zu7qTWEf7sRHpnbJjPwYvlRn7VvKHG5Z6q4R1X/0Ex0LWO4QX8v/IvyBwUmdhP4T5gsMRg4FhwDqu4DLyrfGh6mwJ3N3PWhwNXaHodgMZjfthq/zxgMghZCmPQUHvb+oOx6O6T2/OE0mKOfqKAUjpEQmyh5W97xvHMkwEyGgi8fzk6W/v9vdoS0+BUvHaX2Xm8Nc9FhnlBbBQDJKdtOGEVLI4u0RG02i8ouiiqGCGTDWc+iU3Lzr25/a/wlA5VFWmyn1fDjfM0EbHhiarXuQ/AcsENmXyKLXzwAAAAASUVORK5CYII=\n"+
					"ODP:DA:3:Dirt Racers:www.getjar.com/dirtracers:iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAMAAAAp4XiDAAAAAXNSR0IArs4c6QAAAwBQTFRFDAkIJ4IvFksaOU5fRIiVjUUZcCURmoNhX8LEtWQgESkUyKhzMGdrGWshupyVGig1qYZhI0NEg29dh2dDu5hkRyYRVEQ3jEo3TKWpXM3Ma5G1YlM+RjUadzQmFxwmSmyJrIIwmFQbybKVShcMuHFAy2obxII8ZGBfeHuAsJh+rYeCNVdodoiZkHledTcLnHNDuqeJQzs3FhUL8ujhsLO3W1ZQjVg9SIWJ1JZU3sObEzkVQCwfP3p3tZBjzcTA13QjQVl1Tk1OnjYZ1ppgRjgpUEgUuEMk07eL1bWVZGholEkmcEs7rFkZLGNBLTQ6FhcXjVtP1YY/dTgYGiUoS3mNMVRPc5m5p29fh2xQSZSZy83SsphwlZiZS1hknn1dcVpA3Kl8gIODzHcwclco6tvRI0hRjTcXxqB+jHchd6XKjXZTV0Qr7JA/fHBwXSYRy6yGWTop5dG/XWx5eGRDMT1NcJ3FaYqntKiZXEw6nC4kolc/+IQjn3pSqYhuVnudfG9QqpCAeGwomKKmuKA09u/uMoRMGXcfbL7E/Khj+phCjN7kFFsaUrK21bu2LDQqpJJM+48zunUz+/v4s2guOWx3vXlBlJCEgz0pzLuf2byXPJaMPVFtdS0VrJIkTBsUPz1F4Mel1qBud5OroIVUzodQqqao34My/LR0nI5xsJBuZ3d7Cw0U/LqA6N7cbKK8wLGoa5Osu7y+HksmImoulVYnyG0ldI2np1om+JtPHJYs4pFOdj012b2nMCUaJys2n0k2XzYYW3GGnH58XCogQUNBimJeiXtu38e9eEQbZnqLrHptgaK6RlBeaoSZKxgLcFxM4tDNPEdRiHQwdkgoIXUxpT0ny5CFlC4UeGVP9qtulEwYPG9nSGB3MDxC6bGAlYd+0X48pGk+VhwMWz016XsjvDwc96FdJxwWLSknoWlQwZtw4H0t8c2nkZynmIZvZoOLvKZM2LKpqVpN74o+y6aYwIRQz6qk9IcuvGskZFpAuKCBMV9n+PDkVGBoyJJjdEtMeBbSnAAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sJBwkvGsRF5hwAAAkHSURBVEjHTVQPTBvXGX+rS07UGrmeXWfzJUSB0sQrlxhSsnnsSkitOgSGG1gvNx34EkLi+Uxsz1c712DsTkJaOqnASBpwg0iI1YqDkqZT6qClTkKhKS44Loqa3JCpGoKKuTSemq3t7A1nD7p1+93de/e+9/2+3/f+guhQtOrIFlgWF3u1Xq3WAwHL81RxdMjtXm50V7nH3NHiqNsdjUWrlmEFokNj0DR2xB3tL+zv7y8sdNTtOfHU3j+3tLTs3bv3qdfv7NngKIRIRIeKw363O6wFm6v8fq835vV6x/tH+h9+0v9BXUH7Z81Nn3d3BwdeP3Hi0s1rq5SxWCwW1Wq1fi+YSXiXN248DX/HC7v7C7ePtPe0tzc/eeLS+92XVrBpT51jHlKgh3+nB+btBxsPKU7vnFGcXp4eL2zvN45syDvWfWz3nT05ed05OTl7Zp/PmexzzM8XJhKnFdP+nTv9CuDRJtxH4AjHisfnIRwb/rX0/J6RpZy+b5odr4z8dt1Sc3NdX08eEd1SuXxketk9HQVevzY65k9E/f5xx/yaNX0jh5uvfrp9a9+784XzD7ev6Ws/vOvW1a/q+hJDiQPRxujYshvMnalUKBSJRkVl3+HbfYePNb9/ddffv9rx8BuY/8gH4/Pd+/J2Hf7o1q65mZmZuZmnFYcUQOvxeynvubCf2nUb4tZHL390dfvtvPnLrz38pP3ZvMvtfT95cPvj127FYlqvP+b3+93A5vHYPBScQf+6np6edQ8eHHvw4ME613h/fwS+hf2ODSuGl9dEY6urbLPZQDjsWQVFeWxU7IL3wvkpasp2ntKGvdpYzKtd3QxTlJbyaC8UR6MwNqAo7TktZaOKw9QFapUKSyp8jvJQ52CfFjqvRKW+7/NAFco2RcHcoAgkecMxj5Za8Z+ifgVDwYb3lz/8QfKRP70EGWEYhIIqU/+NQHnCV0Ct273a0p57/+iB0kceqa997OeP1U/kd0Q6YNSVHmBboawAalGVDUcUnsaYFg7Stvlsb+3GesWpGQCulIJasHM1OWqF8j/488D0Sr0yLX5v7HRYd+aK+Ux+fdKcvF6i/d7t/yiKLcNa2/+jTJeSrpcA83DDK/dh8/f/+YBmImGzbXmn4dxcfYIqq4pFJ2LfEab+ekpyoS46XXaq4TvLdCJ8foWSTktSydV1n358ROJ5VYDjCPhwgfBUQwpFjMZ05f37Nur82ONpDlrT0gszWiDYcb6kZ8OHu3oi/EFeYmFTKO8QjPXGCM36YASXUeJ8nC/Aa1iOEFhJAjB2mhf6Lm+4zNIELQlSINCB07Q5oELYG4tGPI0Rq7r7CAzDoBJHA1xgoWIJ/qEA3WnpodH4IcYO4xbE4oJMu52HrizOxqV43FUt0ZADVBaMhyaasFhSdBy/e10TZ036QaK63IIHQiFO4DkLkbZDMZZg6RU34BtEkDaao1GdRtKxD+lMpjdDGMrbTIMBZlBiiRDH+SxciOMFNgD/LJYQYFCRtVr0VkRndbqCzlJrcLABSxWYCxirs6CgDeFwO49hgj3A8bQEZVQSKBAJp17afTdSJkQYPYYtBg9sGXGfEkpSZbqCZJoWUZ9KhVgsUjkrEYQP3bYDOFM606BTYzAFTU50+Zk342JJfsOzQwKOBxf1+owo4aiAs7iF4ESxDadZzgJ2S/pURofsDgZ733nm/uY33xWM9hv5Z1J6PaPPBIJB3MhYCZq7y8hqRmZEEUWBYQLPlOPxRUJHDx145rWq+mXMtWRuLMZMBr1OU4Bzg4Moi27z2VU0gqI+I84CSd+rGcRNkSQaNE4kr7w53CjF1zYqiqdSvjtPVpdiTtMg0yEhiIoMIb6DqlAnCnbrDUSQ7y0pAZqMXWZL7tfPLTfmD1eFh27e++M/FsrLEDposnM+UvaRaonvXElM36GLI65gCk8ZB63MxFjC/VKje3rpZ3vvPVFUVFSTvzlgCMohFmXLq6t5VYgXgGxVmc5mCAGPW8xWYibRWLylcbZoofXb46OtT1TUbFqvO5rptcZLfRIvM/KAnEXBWSddIluxiCz6LrW8fTy1vPbzv7xas/UmPTRU/HTtizXXOlKpdHB30GKVmYH9AwOyDAwGaVHj0tPB9W+9erFl9NuLB3Mnu7o2TVS9+Is3fvzGH35anrQTR1PXDZwsoxY5SzAiYIlg0DlosqJJMDm/ULFQMVs02+qofHztoycP/frRQz/a/LdRJWtKMRlGLC/n6K9VN4HO2Jb+MpjRDQ+vHbbXFNVMOnKLHI7l2pMnD4FDJ6c3Y5ua7j1XgPN6PZ+V5SybJQGbdmpwpy6YD/KHT7tyJrfW5DiKFkZLph//Z1lT1xfHv2xpzX2dOJsu4FEUlUVZVgMJxwWRFXrb5n4XyZ8G15rW597bWrMw2nWtZmHh266uV9/uKopE7ASO8EqllQswJEAETa8x3aZ5RVr/m/q1IN9sBltbvvgiN/feWxUVra2tXcdHm+pKMzyhVAY6lUqlTwloEYEb3OmiMSyeBBOYefZazsXRhdmiooq3KmbfW1h4r/pA1WIo1KlG1epOgVTKAImLqMVCIAUpDYHhlUnN4t1hc+Q9uO6zRU1NfbPX5mqNky1NJ1j1gDKkkmlSBgyDpPahKs7UGzQZTumPSlJy2LzzRs3sjZeeyC3KrXQJO0YrZp+qVpEomc2S6q/VgOtcvx4V0Bd40YngjHTd2FH/mH2isexKEgBgBnWtrbO5TXafhSTvoLxMZsksYMiAGkFxglVpnAGexUoNEx2dnR3mKkGI38Vv1By+eGISXrQ36fId+9AllkRFoFQrOZlHEbuFRJQEZrIKcVx3/ZSUxPTwYnNMuiQV5murtlZbxB1LclZESaBWq9OcAFVRVM3KcnwwozcYCCxi0CE0zWKYhuaWUDRLK/fvI0nonOVAaSiELqoY2QKnIPS1jxH363EnY5Kc8Jy3oS4paYHDJi3iNqWS36d+jgzBpSQiPnIbynOIDyUPwj2RYTpxJmky7ZfFJNwegnG4LZvNimpRKYtZQSZJEAoRiyGSIUW0TZYj5YjAkKRSafpsv6yWRYss84xMS1ajLA/AI0aSpJj9N1xAZe8PYkGaAAAAAElFTkSuQmCC\n"+
					"ODP:DA:4:David Coulthard GP:www.getjar.com/david-coulthard-gp:iVBORw0KGgoAAAANSUhEUgAAADIAAAAyCAMAAAAp4XiDAAAAAXNSR0IArs4c6QAAAv1QTFRFAAAA////GSlN64eJ2SQs3Cw0yDU70kRK1l1g7KGk9tDRbQwRmhMbhhMayCIsqx0mlR0kuCQs0yw0kDk+xBQh2Rwr5SQz3CQ01CQ0dxQb5iw63Cw80TA84zhH40tW5V9q63eA7IyU66iu3MbIySQ09Ky03CQ8bSpE9/X29+z0DAQMHBQcSy5MFAwWJBwnHBQkMSo7HRwuBAQNFBQxFBQkFBQcHBwkVFRY5OTpCww1JyxlCwwZBwooHiRcHSRUJCxZMzx0HCRMHCNEMzxrJixLRE6ELjRUKTVlQUx7FCRcERxFFBw6OkZ0VFx6DBY4ZGuCFCRUHCxcQ01oFCRMHCxUCxQpJjZaOEdod4CVh4yXDCRVGzNlFCREHCxM6Oz0ECxgNEJbSVl3anWKVFxqFCxUJER3HDRcWWV5a3B4eX6GqK21DCRHERwsHCxEWWuGe4qhRUxWmp6kFCxMNVuOSldoUoC3KTdIJSw1uMPR2N3jhZitNj1Flae7ytDXFCxEFBwkHCQsZn+ZobXKJigqGSk4DCQ4L1d1xNjnGThJFCQtHEJWS1RYX2ZpDBQXO0hNDDtLDCQs6/T3GjQ4KjY3BAwMFCwsFCQkHCwsFBwcHCQk6uzsV11bHCwkNjw5PUQ/R0tIKjUsCxQMBAwEFBwUHCQcTFRKDAwEHRwUJSQcFhQMWVRKNTQyd2tciXpq+/Tsbl5Nt66mi2xXU0c/mId8ppmR3JRs9KR8x3RM2IRcNxoO13RMYi8dFwwI2YZpb0g53JR46aSK9LScViUVyHVa55Z7UDUs9KSLSh8TKBQO1GtMhUMxlk45xmhM1nVZ4nxft2lT5oVrzHxmczcnq1pFyWtV9Ihs9JR86pqH67Sn1GxV2Htm6It32Il32pWH6qeYOSso9It5llZK9JmIwnxv9aiZ97SpvlZHtXNpxIV7256W5quk5nduxJ+c9IyFpGNf9JuV9qqmvYyJ9Lq26pmW9t3cDgQE9MTE37m5zba259fX+OjoHBwcFBQUDAwMBAQE/TFaAwAAAAlwSFlzAAALEwAACxMBAJqcGAAAAAd0SU1FB9sJBwkuK4yA12cAAAhjSURBVEjHjVV7UFNXGr83hj9WgcC4JUFGQbedid3Ozi5jGFgco6KNA4QYuOZh1908WhOcMZARSwhkExJHtkOSP5ZMG8okBJ9IoMW266OagiSKQsiDRELzAmOAETQ8x3aZ5RVr/m/q1IN9sBltbvvgiN/feWxUVra2tXcdHm+pKMzyhVAY6lUqlTwloEYEb3OmiMSyeBBOYefZazsXRhdmiooq3KmbfW1h4r/pA1WIo1KlG1epOgVTKAImLqMVCIAUpDYHhlUnN4t1hc+Q9uO6zRU1NfbPX5mqNky1NJ1j1gDKkkmlSBgyDpPahKs7UGzQZTumPSlJy2LzzRs3sjZeeyC3KrXQJO0YrZp+qVpEomc2S6q/VgOtcvx4V0Bd40YngjHTd2FH/mH2isexKEgBgBnWtrbO5TXafhSTvoLxMZsksYMiAGkFxglVpnAGexUoNEx2dnR3mKkGI38Vv1By+eGISXrQ36fId+9AllkRFoFQrOZlHEbuFRJQEZrIKcVx3/ZSUxPTwYnNMuiQV5murtlZbxB1LclZESaBWq9OcAFVRVM3KcnwwozcYCCxi0CE0zWKYhuaWUDRLK/fvI0nonOVAaSiELqoY2QKnIPS1jxH363EnY5Kc8Jy3oS4paYHDJi3iNqWS36d+jgzBpSQiPnIbynOIDyUPwj2RYTpxJmky7ZfFJNwegnG4LZvNimpRKYtZQSZJEAoRiyGSIUW0TZYj5YjAkKRSafpsv6yWRYss84xMS1ajLA/AI0aSpJj9N1xAZe8PYkGaAAAAAElFTkSuQmCC\n";
    
/**
 * Installs Select and Exit, then resetSelection finds the vector empty and builds the menu from
 * items through vGetMenu before highlighting the first non-header entry. items must not be null,
 * since vGetMenu reads its length.
 */
public LMGFlow ( LMX m, LmWrapper paymentWrapper,PurchaseItem[] items) {
    midlet = m;
    this.paymentWrapper = paymentWrapper;
    purchaseItems = items;
    this.addCommand(cmdSelect);
    this.addCommand(cmdExit);
    resetSelection(0);    
    // Starts the game thread before the listener is built, so a level request that arrives at this
    // point is still picked up by run.
    vStartFlow();
    
		commandListener = new CommandListener() {
			public void commandAction(Command cmd, Displayable cbl) {
				int nKey = 0;
				// Ok becomes key 6 only while the stored alert code is positive and the flags are
				// not 1; otherwise nKey stays 0.
				if (cmd == cmdOk) {
					if (iAlertCode > 0) {
						if (iAlertFlags != 1) {
							nKey = KEY_NUM6;
						}
					}
				}
				// Select and Cancel both become key 5, which keyPressed passes through
				// getGameAction, so the result follows the device's key mapping.
				if (cmd == cmdSelect) {
					nKey = KEY_NUM5;
				}
				if (cmd == cmdCancel) {
					nKey = KEY_NUM5;
				}
				if (cmd == cmdExit) {
					// Exit ends the application, as the menu's Exit entry does.
					vGoToLevel(3);
					return;
				}
				// Any exception from key handling is discarded, so a command never ends with an
				// error.
				try {
					keyPressed(nKey);
				} catch (Exception ex) {
					
				}
			}
		};
		setCommandListener(new LMGFlowClosure(this));
       
     
}//end cons  
/**
 * Builds a fixed menu of an Options header, Start Game, Exit and a We Recommend header, then
 * appends the configured links. Because the vector is already filled, resetSelection skips
 * vGetMenu and highlights index 1, Start Game; purchaseItems stays empty.
 */
LMGFlow ( LMX m, LmWrapper paymentWrapper) {
    midlet = m;
    this.paymentWrapper = paymentWrapper;
    vMenuObjects.addElement(
              new MenuObject(0,"Options"));
    vMenuObjects.addElement(
              new MenuObject(1,"Start Game","STG:"));
    vMenuObjects.addElement(
              new MenuObject(1,"Exit","EXI:"));
    vMenuObjects.addElement(
              new MenuObject(0,"We Recommend"));	  
    bParseODP(odpConfiStr);
    this.addCommand(cmdSelect);
    this.addCommand(cmdExit);
    resetSelection(0);
    vStartFlow();
    // Same command-to-key mapping as in the other constructor.
    commandListener = new CommandListener() {
		public void commandAction(Command cmd,Displayable cbl) {
            int nKey=0;
            if (cmd == cmdOk) {
              if (iAlertCode > 0) {
	             if (iAlertFlags != 1) {
		          nKey=KEY_NUM6;
	             }
              }
			} 
			if (cmd == cmdSelect) {
			  	nKey=KEY_NUM5;
			}
			if (cmd == cmdCancel) {
			  	nKey=KEY_NUM5;
			}
			if (cmd == cmdExit) {
                vGoToLevel(3);
                return;
			}
 			try {  
 			   keyPressed(nKey);  			
			} catch (Exception ex) {
			
			}    
		}
	};
    setCommandListener(new LMGFlowClosure2(this));
}//end cons  

/**
 * Only stores the new size; paint reads getWidth and getHeight again anyway, and it relays out
 * only when the width changes.
 */
protected void sizeChanged(int w,int h) {
    iCanvasWidth = w;
    iCanvasHeight = h;
}
/**
 * Draws, in order: the background, the header images and the footer, the menu objects (laid out
 * first if needed), the message rows, the scroll bar and, last, the centred popup box over
 * everything.
 */
public final void paint(Graphics g) {
  iCanvasWidth = getWidth();
  iCanvasHeight = getHeight();
   
  int iLineHeight = 2;
  int iIconTop = 0;
  // Left margin of menu objects; iMenuRight is the right margin and iScrollBarWidth is the bar
  // column kept free at the right edge.
  int iMenuObjWidth = 4;
  int iMenuRight = 4;
  int iScrollBarWidth = 6;
  int iMessageVSpace = 5;
  int iMenuHeight=0;
   // A width change forces a new layout, because object widths depend on it; a change of height
   // alone keeps the stored positions.
   if (iLastWidth!=iCanvasWidth) {
       iLastWidth = iCanvasWidth;
       bMenuLayoutDirty=false;
   }   
	 

      //background rect
	  g.setColor(Styles.COLOR_BG_CANVAS);
	  g.fillRect(0, 0, iCanvasWidth, iCanvasHeight);
	  //Title
	  g.setColor(0,0,0);
	  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE)); 
	  // imgTopRight must not be null whenever imgTopLeft is set; it is drawn centred below the
	  // left image, and iIconTop ends 2 pixels below it.
	  if (imgTopLeft!=null) {
	  	  g.drawImage(imgTopLeft,0,iIconTop, g.TOP | g.LEFT);
		  iIconTop = iIconTop+imgTopLeft.getHeight();
	  	  g.drawImage(imgTopRight,iCanvasWidth/2,iIconTop, g.TOP | g.HCENTER);
	  	  iIconTop = iIconTop+imgTopRight.getHeight()+2;
      }
	  
	  if (imgFooter!=null) {
	  	  // The footer is drawn centred against the bottom edge, and its height is kept for the
	  	  // clip, the scroll bar and scrollDown.
	  	  iFooterHeight = imgFooter.getHeight();
	  	  g.drawImage(imgFooter,iCanvasWidth/2,iCanvasHeight - iFooterHeight, g.TOP | g.HCENTER);
	  }
	  g.setColor(254,0,4);
	  //Set layout
      if (!bMenuLayoutDirty) {
         //Virtualized coordinates, compute. Max width==canvas width
         int iYNext=0;
         // The flag is set before layout, so the layout runs once until resetSelection or a width
         // change clears it; positions are virtual, measured from the top of the content and not
         // the screen.
         bMenuLayoutDirty=true;
         if (vMenuObjects.size()>0) {
             //Calculate grid size based of max width
             int idm=0;
             // Type-2 objects may widen iItemWidth to fit their text before any positions are
             // assigned.
             for (int i=0;i<vMenuObjects.size();i++) {
                MenuObject m = (MenuObject)vMenuObjects.elementAt(i);
                if (m.iType==2) {
                    iItemWidth = m.iGetWidthText(g,iItemWidth);
                }
             }//for each MenuObject - calculate size
             //Number of columns :
             idm = (iCanvasWidth - iMenuObjWidth - iMenuRight - iScrollBarWidth) / iItemWidth;
             for (int i=0;i<vMenuObjects.size();i++) {
                 MenuObject m = (MenuObject)vMenuObjects.elementAt(i);
                 // Headers take their height from the font currently set on g plus 7; that is the
                 // bold large title font only until a link object has switched g to the small
                 // font.
                 if (m.iType==0) {	    
					 m.iX = iMenuObjWidth;
					 m.iY = iYNext;
					 // Every object spans the canvas minus both margins and the bar; on a
					 // 240-pixel canvas that is 240 - 4 - 4 - 6 = 226.
					 m.iWidth = iCanvasWidth - iMenuObjWidth - iMenuRight - iScrollBarWidth;
				     m.iHeight = g.getFont().getHeight()+7;
                     iYNext += m.iHeight;
				 } 
				 if (m.iType==1) {	    
					 g.setFont(Font.getFont(
			                           Font.FACE_PROPORTIONAL, 
			                           Font.STYLE_PLAIN, 
			                           Font.SIZE_SMALL)); 
					 int iLinkHeight = g.getFont().getHeight();
					 m.iX = iMenuObjWidth;
					 m.iY = iYNext;
					 m.iWidth = iCanvasWidth - iMenuObjWidth - iMenuRight - iScrollBarWidth;
					 // Purchase rows (action MNU) take two lines: with a 14-pixel font the height
					 // is (14 + 2) * 2 = 32, and the next object starts 34 below. Other link rows
					 // are 16 high and advance 18.
					 if (m.sAction.startsWith("MNU")) {
					     m.iHeight = (iLinkHeight+iLineHeight)*2;
                         iYNext += ((iLinkHeight+iLineHeight)*2)+iLineHeight;
					 } else {
					     m.iHeight = (iLinkHeight+iLineHeight);
                         iYNext += iLinkHeight+iLineHeight*2;
					 }
				 }
				 if (m.iType==2) {	    
					 g.setFont(Font.getFont(
			                           Font.FACE_PROPORTIONAL, 
			                           Font.STYLE_PLAIN, 
			                           Font.SIZE_SMALL)); 
					 int iLinkHeight = g.getFont().getHeight();
					 // Link objects with icons are indented twice the margin, 8 pixels, and made
					 // 40 pixels taller than the font to leave room for the image.
					 m.iX = iMenuObjWidth  * 2;
					 m.iY = iYNext;
					 m.iWidth = iCanvasWidth - iMenuObjWidth - iMenuRight - iScrollBarWidth;
					 m.iHeight = iLinkHeight + 40;
                     iYNext += iLinkHeight + 40;
				 }
             }//for each MenuObject       
         }
         iMenuHeight =  iYNext;
         
      }//if not dirty
      // The menu top sits one pixel above the bottom of the header images; input handling measures
      // against it.
      iMenuTop = iIconTop-1;
      bMenuActive=true;  
      if (bMenuActive) {
		  iMenuHeight=0;
		  // The clip keeps menu drawing out of the header, the scroll bar column and the footer.
		  g.setClip(0, iIconTop, iCanvasWidth -iScrollBarWidth, iCanvasHeight -iIconTop - iFooterHeight);
		  //Move the entire canvas up
          g.translate(0,iIconTop);		  
          g.translate(0,-iScrollOffset);		  
		  for (int i=0;i<vMenuObjects.size();i++) {
			  // Only the object at iHighlightIndex is drawn highlighted, which can differ from
			  // iSelectedIndex when the selection is on a header.
			  if (i==iHighlightIndex) {
				   ((MenuObject)(vMenuObjects.elementAt(i))).vpaint(g,true);
			  } else {
				   ((MenuObject)(vMenuObjects.elementAt(i))).vpaint(g,false);
			  }
			 // iMenuHeight ends as the bottom edge of the last object in the vector, which the
			 // scroll bar uses as the total content height.
			 iMenuHeight = ((MenuObject)(vMenuObjects.elementAt(i))).iY+
			               ((MenuObject)(vMenuObjects.elementAt(i))).iHeight;
		  }
		  //Move the entire canvas down
          g.translate(-g.getTranslateX(), -g.getTranslateY());
		  g.setClip(0, iIconTop, iCanvasWidth, iCanvasHeight);
	  } 
      
	  //message area
	  if (sMessage.length()>0) {
	      // The message is drawn from the top of the menu area over the menu objects, each wrapped
	      // row adding its height plus 5 to iMenuHeight so the scroll bar accounts for it.
	      g.setColor(254,0,4);
		  g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_MEDIUM));
		  // Rows are wrapped to the same width as the menu objects.
		  String[] s = LMUtils.getTextRows(sMessage, g.getFont(),iCanvasWidth-iScrollBarWidth-iMenuObjWidth-iMenuRight);
		  int iLen = s.length;
		  for (int i = 0; i<iLen;i++) {
		     g.drawString(s[i], iMenuObjWidth,iIconTop + iMessageVSpace - 2+i*(g.getFont().getHeight()+iMessageVSpace),
	                 g.TOP | g.LEFT);
             iMenuHeight =  iMenuHeight+g.getFont().getHeight()+iMessageVSpace ;
		  }
	  }
	  
	  //scroll bar
	  if (iMenuHeight>0) {
              // The bar runs from the menu top down to one pixel above the footer.
              int iBarH=iCanvasHeight-iMenuTop-iFooterHeight-1;
 		      int iHandW=0;
			  // The handle is the bar's share of the content: with iBarH 200 and iMenuHeight 400
			  // it is 200 * 200 / 400 = 100 pixels, capped at the full bar when the content is
			  // shorter.
			  iHandW = iBarH*iBarH/iMenuHeight;
              if (iHandW>=iBarH) {
                 iHandW=iBarH;
              }
              // The handle starts below the menu top by the scrolled share of the bar. With
              // iMenuHeight 400, iScrollOffset 100 and iBarH 200 it sits 50 pixels down.
              int iHandPos = iMenuTop+iScrollOffset*iBarH/iMenuHeight;
              // Once the rest of the content fits on screen, the handle is pinned to the bottom of
              // the bar.
              if (iMenuHeight-iScrollOffset<=iCanvasHeight-iFooterHeight-2) {
                  iHandPos=iMenuTop+2+(iBarH-iHandW);
              }
              //Scroll handle
              g.setColor(128,128,128);
			  g.fillRect(iCanvasWidth -iScrollBarWidth, iMenuTop, iScrollBarWidth, iBarH);
              g.setColor(0,0,0);
              g.fillRect(iCanvasWidth -iScrollBarWidth+1, iHandPos, iScrollBarWidth-2, iHandW);
      }
   
        // A popup needs at least two characters; clearPopup empties it.
        if (sPopupText.length()>1) {
	    
	     g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		  // Text is wrapped to 32 pixels less than the canvas width, and the box is drawn from x =
		  // 15 with a width 2 pixels wider than that.
		  int iP = getWidth()-32;
		  String[] s = LMUtils.getTextRows(sPopupText, g.getFont(),iP);
		  int iLen = s.length;
	     int h = g.getFont().getHeight();
	     int iAll = (iLen+1)*h;
	     // The box is centred vertically with one spare row: two rows of 15-pixel text on a
	     // 300-pixel canvas give iAll 45 and iTop (300 - 45) / 2 = 127.
	     int iTop = (iCanvasHeight-iAll)/2;
	     g.setColor(0,0,0);
	     g.drawRect(15,iTop-3,iP+2,iAll);
	     g.setColor(211,211,211);
	     g.fillRect(16,iTop-2,iP,iAll-2);
	     g.setColor(0,0,0);
		  for (int i = 0; i<iLen;i++) {
		     g.drawString(s[i], getWidth()/2,iTop + 3+i*g.getFont().getHeight(),
                g.TOP | g.HCENTER);
		  }
	    }//if message
	
}//end paint

/**
 * The flag makes the next showMainMenu reset the highlight to the first entry; a main-menu level
 * is requested only if the menu is active at that moment.
 */
public void vLMLicReset() {
	bLicenseReset = true; //Reset to main menu
    if (bMenuActive) {
	   vGoToLevel(0);
	}
}
/**
 * A new task is created on each call because stopGauge drops the previous one, and a
 * java.util.TimerTask cannot be scheduled twice.
 */
public void vShowProgressBar() {
        try {
            bGaugeVisible=true;
            gaugeTask = new GaugeTimerTask(
                this,
                this,
                0,
                getWidth()-getWidth()/3,
                20);
            startGauge();
            // Blocks the calling thread for three seconds; an interruption ends the wait early
            // with no further effect.
            Thread.sleep(3000);
        } catch (InterruptedException ex) {
        }    
}//end vshow theprogressbar

public void vStartFlow() {
	  startThread();
}
/**
 * Clears any popup and message, puts the highlight back on the first selectable entry with the
 * scroll at zero, and re-adds Select and Exit before repainting.
 */
private void showMainMenu() {
	  clearPopup();
	  sMessage = ""; //Do not show any messages
	  if (bLicenseReset) {
	    resetSelection(0);
	  } else {
        resetSelection(-1);
	  }
	  bLicenseReset=false;
      bMenuActive=true;
      this.addCommand(cmdSelect);
      this.addCommand(cmdExit);
      this.repaint();
}
/**
 * Builds the menu if the vector is empty, asks paint for a new layout, then highlights and selects
 * the first object whose type is above 0 (not a header) and resets the scroll.
 */
private void resetSelection(int i) {
	  iHighlightIndex = 0;
	  iSelectedIndex = 0;
	  if (vMenuObjects==null || vMenuObjects!=null && vMenuObjects.size()==0 ) {
	    vGetMenu();
	  }
      bMenuLayoutDirty=false;
	  //Reset to first real menu object, skip categories
	  for (int  iI=0;iI<vMenuObjects.size();iI++) {
	    if ( ((MenuObject)vMenuObjects.elementAt(iI)).iType>0) {
        iHighlightIndex=iI;
        iSelectedIndex=iI;
        iScrollOffset = 0;
		return;
 	    }
	  }
      // Reached only when no selectable object exists, in which case highlight and selection stay
      // at 0.
      this.addCommand(cmdSelect);
      this.addCommand(cmdExit);
}
/**
 * Does nothing once the vector holds any object. Otherwise it adds an Options header, one purchase
 * row per item, a We Recommend header and then the configured links, so purchase rows occupy
 * indices 1 to n.
 */
public void vGetMenu() {
      MenuObject m;
	  int iS = purchaseItems.length;

      if (vMenuObjects.size()==0) {
 	     m= new MenuObject(0,"Options");
	     vMenuObjects.addElement(m);
	      for (int i=0;i<iS;i++) {
             m = new MenuObject();
			 m.sDisplayText=purchaseItems[i].getItemDescription();
			 String sPrice = purchaseItems[i].getItemPrice();
			 // With an empty price, a description such as "Gold\n$1" becomes the text "Gold" and
			 // the price "$1".
			 if (purchaseItems[i].getItemPrice().length()==0) { //Price may follow the description after a newline
			     int iThreshold=m.sDisplayText.indexOf('\n');
			     // The split happens only when the newline is not the last character, so the price
			     // part is never empty.
			     if (iThreshold>-1 && iThreshold<m.sDisplayText.length()-1) {
			         m.sDisplayText=purchaseItems[i].getItemDescription().substring(0,iThreshold);
			         sPrice = purchaseItems[i].getItemDescription().substring(iThreshold+1);
			     }
             }
			 m.sPrice=sPrice;
			 m.iType=1;
			 // The suffix is the item's array index; handleAction uses the highlight index minus
			 // one instead, which depends on exactly one header coming before the items.
			 m.sAction="MNU:"+i;			 
			 m.sActionDetails=String.valueOf(purchaseItems[i].getItemId());
             vMenuObjects.addElement(m);
	      }
          m=new MenuObject(0,"We Recommend");
	      vMenuObjects.addElement(m);	  
	      
          bParseODP(odpConfiStr);
     }
	  
}
/**
 * A non-empty message is shown with Ok and Cancel, and the code and flags are stored for the
 * command handler. An empty message skips the prompt and requests level iAC at once.
 */
private void showConfirm(String s, int iAC, int iAF) {
	  clearPopup();
      bMenuActive=false;
	  if (s.length()>0) {
	      sMessage = s;
          this.addCommand(cmdOk);
          this.addCommand(cmdCancel);
	      iAlertCode=iAC;
	      iAlertFlags = iAF; 
	      repaint();
	  } else {
	      // confirmSelected passes code 1, so an entry without a message goes straight to its
	      // action through run.
	      pendingLevel=iAC;
	      levelChangePending = true;
	      wakeThread();
	  }
}
/**
 * Shows the message with Ok only; with an empty message nothing is shown, but the popup is still
 * cleared and the menu deactivated.
 */
private void showAlert(String s,int iAC) {
      clearPopup();
      bMenuActive=false;
	  if (s.length()>0) {
	     sMessage = s;
         this.addCommand(cmdOk);
	     iAlertCode=iAC; 
	     repaint();     
	  }
}
/**
 * Also stops the gauge timer, so any popup or progress display disappears on the next repaint.
 */
private void clearPopup() {
      sPopupText = "";
      bGaugeVisible=false;
      stopGauge();
}
/**
 * Run by the game thread for level 1 and dispatches on the prefix of the highlighted entry's
 * action: STG starts the game, EXI exits, MNU starts a payment and LNK opens a link.
 */
private void handleAction(int index) {
     // Converts the highlight index to a purchase index: with the Options header at index 0, a
     // highlight of 3 gives purchaseItems[2].
     index--;
     String s = ((MenuObject)vMenuObjects.elementAt(iHighlightIndex)).sAction ;
     if (s.startsWith("STG")){
        vGoToLevel(2);
        return;
     }
     if (s.startsWith("EXI")){
        vGoToLevel(3);
        return;
     }
     if (s.startsWith("MNU")) {
		int iItemId =purchaseItems[index].getItemId();
		paymentWrapper.startPayment(iItemId);
		return;
	 }
	 if (s.startsWith("LNK")) { //Try to open a link
        // The link target is the URL that bParseODP stored in sActionDetails.
        openLink(((MenuObject)vMenuObjects.elementAt(iHighlightIndex)).sActionDetails);
        return;
     }
}

/**
 * Hands control to the midlet's initApp.
 */
public void vMenuOpStartGame() { 
        midlet.initApp();
}

private void exitApp() {
    midlet.notifyDestroyed();
}
/**
 * Records the requested level and clears the popup and message before setting the flag, so run
 * never shows stale text on the new level.
 */
public void vGoToLevel(int iNewLevel) { 
      pendingLevel = iNewLevel;
      clearPopup();
      sMessage = "";
      levelChangePending = true; 
      bMenuActive=false;
      try { 
        gameThread.notify();  
      } catch (Exception e) { 
      }
}
 /**
  * Creates and starts the game thread only once; later calls leave the running thread in place.
  */
 private void startThread() {
    try { 
        if (gameThread == null) { 
             gameThread = new Thread(this);
             gameThread.start();
        }    
    } catch (Exception e) {
    }                           
}
 private void wakeThread() {
    try { 
        gameThread.notify(); 
    } catch (Exception e) {
    }
}
 /**
  * Loops on the game thread, dispatching one pending level per pass and then pausing.
  */
 public void run() { 
        Thread currentThread = Thread.currentThread();
        while (gameThread == currentThread) {
	        if (bStopped) {
	           return;
	        }
		
	        // The flag is cleared before dispatch, so a request made during dispatch is handled on
	        // the following pass.
	        if (levelChangePending) { 
	            levelChangePending = false;
                switch (pendingLevel) {
                    case 0: // main menu
                         bMenuActive=true;
        			     showMainMenu();
                         break;
                    case 1: // run the highlighted item's action
                         bMenuActive=false;
                         handleAction(iHighlightIndex);
						 break;
                    case 2: // start game
                         bMenuActive=false;
        			     vMenuOpStartGame();
                         break;
                    case 3: // exit
                         exitApp();
                         break;
                    default:
		                 bMenuActive=false;
        		         break;
                    }
                    
            }//if level change pending
            // Any exception from the pause is discarded and the loop carries on while gameThread
            // still refers to this thread.
            try { 
                Thread.sleep(30); 
                gameThread.wait();
            } catch (Exception e) { 
            }                                                   
        }
 }
/**
 * UP and LEFT scroll up, DOWN and RIGHT scroll down, and FIRE confirms the highlighted entry.
 */
protected void keyPressed(int keyCode) {
  super.keyPressed(keyCode); 
  int iGameAction = getGameAction(keyCode);
  bMenuActive=true;
  if (bMenuActive) {
	  if (iGameAction == UP) { scrollUp(); }
	  else if (iGameAction == RIGHT) { scrollDown(); }
	  else if (iGameAction == DOWN) { scrollDown(); }
	  else if (iGameAction == LEFT) { scrollUp(); }
	  else if (iGameAction == FIRE) { confirmSelected();}
  }
   
}
/**
 * Tapping a different object moves the selection to it and repaints; tapping the object already
 * selected confirms it.
 */
public final void pointerPressed(int x, int y) {
  iPointerIndex=iGetMenuIndex(x, y);
  if (iPointerIndex==-1) {
      return;
  }
  if (iSelectedIndex!=iPointerIndex) {
      if (iSelectedIndex>iPointerIndex) {
          iSelectedIndex=iPointerIndex;
          updateHighlight(false);
       }
      else {
          iSelectedIndex=iPointerIndex;
          updateHighlight(true);
       }   
       repaint();
  } else {
      confirmSelected();
  }
    
}
/**
 * Same logic as pointerPressed, so in one tap on an unselected object the press selects it and the
 * release, now matching, confirms it.
 */
public final void pointerReleased(int x, int y) {
  iPointerIndex=iGetMenuIndex(x, y);
  if (iPointerIndex==-1) {
      return;
  }
  if (iSelectedIndex!=iPointerIndex) {
      if (iSelectedIndex>iPointerIndex) {
          iSelectedIndex=iPointerIndex;
          updateHighlight(false);
       }
      else {
          iSelectedIndex=iPointerIndex;
          updateHighlight(true);
       }   
       repaint();
  } else {
      confirmSelected();
  }
    
}
/**
 * Returns the first object whose stored box, shifted up by the scroll offset, contains the point,
 * with both edges inclusive; it returns -1 when the menu is inactive, when y is above the menu top
 * or when nothing matches.
 */
public int iGetMenuIndex(int iX, int iY) {
  if (!bMenuActive) return -1;
  //Menu
  if (iY<iMenuTop) {
    return -1;
  } 
  for (int i=0;i<vMenuObjects.size();i++) {
        MenuObject m =(MenuObject)vMenuObjects.elementAt(i);
        // Because both edges count, a point on the line where a header ends and the next object
        // begins matches the header, which comes first in the vector.
        if (iY>=m.iY-iScrollOffset && iY<=(m.iY-iScrollOffset+m.iHeight) &&
             iX>=m.iX && iX<=m.iX+m.iWidth) {
           return i;
        }
  }
  return -1;
}
/**
 * Dragging over another object scrolls one step toward it rather than jumping there.
 */
public void pointerDragged(int x, int y) {
  iPointerIndex=iGetMenuIndex(x, y);
  if (iPointerIndex==-1) {
      return;
  }
  if (iSelectedIndex!=iPointerIndex) {
      if (iSelectedIndex<iPointerIndex) {
            scrollDown();
      } 
      if (iSelectedIndex>iPointerIndex) {
          scrollUp();
      } 
  } 
}
/**
 * If the selected object already starts above the visible top, the view scrolls up by one step.
 * Otherwise the selection moves up one; if that object is off the top, the selection is put back
 * and the view scrolls instead. With offset 100 and a previous object at y 80, the offset becomes
 * 50.
 */
private void scrollUp() {
	 if ( ((MenuObject)(vMenuObjects.elementAt(iSelectedIndex))).iY < iScrollOffset) {
		//at the top of the screen already, scroll up 
		   iScrollOffset = iScrollOffset-iScrollStep;
          repaint();
		  
	 } else {
		if ( iSelectedIndex>0) {
           iSelectedIndex--;
           if ( ((MenuObject)(vMenuObjects.elementAt(iSelectedIndex))).iY < iScrollOffset) {
               iSelectedIndex++;
               iScrollOffset = iScrollOffset-iScrollStep;

           } 
           updateHighlight(false);
           repaint();
        }
    }
	
}
/**
 * Mirrors scrollUp against the bottom of the visible area: with a 320-pixel canvas, menu top 49
 * and no footer that height is 271, so an object at y 250 with height 32 at offset 0 (bottom 282)
 * scrolls the view to offset 50.
 */
private void scrollDown() {
    MenuObject o;
    o = ((MenuObject)(vMenuObjects.elementAt(iSelectedIndex)));
	if ( o.iY+o.iHeight - iScrollOffset>=iCanvasHeight - iMenuTop - iFooterHeight) {
		   //scroll down 
		   iScrollOffset += +iScrollStep;
           repaint();
	} else if ( iSelectedIndex  < vMenuObjects.size()-1) {
             //selected element next
           iSelectedIndex++;
           o = ((MenuObject)(vMenuObjects.elementAt(iSelectedIndex)));
            if ( o.iY+ o.iHeight - iScrollOffset>=iCanvasHeight - iMenuTop - iFooterHeight) {
               //selected is the last in the view, scroll
               iSelectedIndex--;
		       iScrollOffset += iScrollStep;
          } 
          updateHighlight(true);
          repaint();
   }
}
/**
 * Uses the highlighted entry's own message, code 1 and flags 0.
 */
private void confirmSelected() {
      showConfirm(((MenuObject)vMenuObjects.elementAt(iHighlightIndex)).sAlertMsg, 1, 0);
}
/**
 * The level that Ok goes to: the code stored by the last confirm or alert.
 */
static int getAlertCode(LMGFlow flow) {
      return flow.iAlertCode;
}
/**
 * The level that Cancel goes to: the flags stored by the last confirm.
 */
static int getAlertFlags(LMGFlow flow) {
      return flow.iAlertFlags;
}
/**
 * Lets code outside the instance trigger the same confirmation as the FIRE key.
 */
static void confirmSelectedFor(LMGFlow flow) {
      flow.confirmSelected();
}
/**
 * A header cannot be highlighted, so selecting one highlights the object right after it; the
 * selection itself stays on the header.
 */
private void updateHighlight(boolean isNext) {
      if ( ((MenuObject)(vMenuObjects.elementAt(iSelectedIndex))).iType==0) {
           //Title objects should not be highlighted
           iHighlightIndex = iSelectedIndex +1;
      } else {
           iHighlightIndex = iSelectedIndex;
      }
           
}

private void openLink(String url) {
  try {	 
        if (midlet.platformRequest("http://"+url)) {
        	showAlert("The Link will open in your mobile browser after you have exited the application",0);
  	  } else {    
  		    vGoToLevel(0);
      }
    } catch (Exception ex) { 
  	    vGoToLevel(0);
    }
}
/**
 * Splits on a literal pattern and trims every piece except the last: split("a , b", ",") gives "a"
 * and " b". An input without the pattern returns a single element holding the whole input.
 */
public static String[] split (String sOriginal, String sSplitPattern) {
  Vector v =new Vector();
  String[] s = null;
  int iIdx=0;
  int iNextIdx=0;
  while ( (iIdx=sOriginal.indexOf(sSplitPattern,iNextIdx))>-1) {
	  String sSnippet = sOriginal.substring(iNextIdx,iIdx).trim();
      v.addElement(sSnippet);
      // The search resumes after the whole match.
      iNextIdx=iIdx+sSplitPattern.length();
  }
  v.addElement(sOriginal.substring(iNextIdx));
  s=new String[v.size()];
  v.copyInto(s);
  return s;
}
/**
 * Runs gaugeTask at once and then every 300 ms; the running flag prevents a second timer, and
 * gaugeTask must have been set first.
 */
public void startGauge() {
    if (!bGaugeRunning) {
        gaugeTimer = new Timer();
        gaugeTimer.schedule(gaugeTask,0,300);
        bGaugeRunning = true;
    }
}
/**
 * Cancels the timer and drops the task even when no timer is running, so the next startGauge needs
 * a new task.
 */
public void stopGauge() {
    try {
       if (bGaugeRunning) {
            bGaugeVisible=false;
            gaugeTimer.cancel();
            bGaugeRunning = false;
       }
       gaugeTask=null;
    } catch (Exception ex) {
    }
}
/**
 * Reads configuration records line by line and appends a link object for each DA record. It
 * returns true if any line starts with ODP:, and false on any exception, in which case objects
 * added before the failure stay in the menu.
 */
public boolean bParseODP(String sData) 
{	
    boolean bRet=false;
    try {
    if (sData!=null)
    {
       Image img=null;
       String sRemainingData=sData;
	   int iLnkIndex=0;
       // Only text ending in a newline is read, so a final record without one is ignored.
       while (sRemainingData.indexOf('\n')>=0) {
           String s = sRemainingData.substring(0,sRemainingData.indexOf('\n'));
           sRemainingData = sRemainingData.substring(sRemainingData.indexOf('\n')+1);
          //ODP:FO:<item width>:<item height>
          //ODP:DA:<field>:<field>:<url>:<base64 image>
          if (s.startsWith("ODP:")) 
          { //ODP Object
			 bRet=true;
	         // Removes everything up to the first colon, leaving the record type first.
	         s = s.substring(s.indexOf(":") + 1);
             if (s.startsWith("FO:")) { //Dimensions configuration
	             s = s.substring(s.indexOf(":") + 1);
	             String s1 = s.substring(
                        0,
                        s.indexOf(":")
                        );
	             // For "ODP:FO:50:50" the width becomes 50 and the remaining "50" becomes the
	             // height; a non-numeric value throws and ends the parse.
	             iItemWidth = Integer.parseInt(s1);
	             s = s.substring(s.indexOf(":") + 1);
	             iItemHeight = Integer.parseInt(s);
	         }
             if (s.startsWith("DA:")) { //Link entry with icon
	             // The first three colon-separated parts after DA become the title, price and URL
	             // in that order; everything after the third colon is the image data.
	             s = s.substring(s.indexOf(":") + 1);
	             String s1 = s.substring(
                        0,
                        s.indexOf(":")
                        );
                 String sTitle = s1;
	             s = s.substring(s.indexOf(":") + 1);
	             s1 = s.substring(
                        0,
                        s.indexOf(":")
                        );
                 String sPrice = s1;
	             s = s.substring(s.indexOf(":") + 1);
	             s1 = s.substring(
                        0,
                        s.indexOf(":")
                        );
                 String sUrl = s1;
	             s = s.substring(s.indexOf(":") + 1);
                 // A missing or undecodable image gives null, and the object is still added.
                 img = getImage(s);
                 // Link actions are numbered from 0 on each call, in record order.
                 MenuObject m = new MenuObject(2,sTitle,img,sPrice,"LNK:"+iLnkIndex++);
				 m.sActionDetails = sUrl;
	             vMenuObjects.addElement(m);
	         }
          }
       }
  } //try
  
          
  } catch (Exception ex) {
          return false;
  }
   return bRet;
}
/**
 * Decodes Base64 text into bytes and builds an image from them; empty text or any failure in
 * decoding or image creation returns null.
 */
public Image getImage(String sData) {
	  Image image=null;
      try {
      if (sData.length()>0) {
        byte[] imgb=Base64.decode(sData);      
        image=Image.createImage(imgb,0,imgb.length);
      }
      } catch (Exception ex) {
      image=null;
      }
      return image;
}
}//end class
