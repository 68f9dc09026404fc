package com.ellavik.util;

import com.ellavik.conf.Country;
import com.ellavik.conf.Currency;
import com.ellavik.main.LmController;
import com.ellavik.main.LmDataAccessIntf;

import org.bouncycastle.util.Strings;

/**
 * Class for formatting and retrieval currency values, decimal separators 
 */
public class CurrencyFormatter {
	
	/**
	 * converts conversion rate
	 * @param amount String
	 * @return String
	 */
    public static String convertionRate(String amount) {
    	LmDataAccessIntf lmApi = LmController.getLicenseManager();
    	Country c = lmApi.getAppConfig().getCountry();
    	Currency curr = lmApi.getAppConfig().getCurrency();
    	String conRate = curr.getConRate();        
    	float c_rate = Float.parseFloat(conRate);
    	// Truncates toward zero after multiplying, e.g. rate 1.5 and "7" give "10"; a value that
    	// is not an integer throws NumberFormatException.
    	int convrtdval = (int)((c_rate) * (Integer.parseInt(amount)));
    	amount = String.valueOf(convrtdval);   	
    	return amount;
    
	}
    
    
    /**
     * formattting the currency
     * @param amount
     * @param c
     * @param  curr
     * @return String
     */
    public String formatCurrency (String amount,Country c,Currency curr){
    	
        // A null country or currency falls back to the app config.
        LmDataAccessIntf lmApi = LmController.getLicenseManager();
    	if (c == null){
            c = lmApi.getAppConfig().getCountry();
    	}
        if (curr == null){
            curr = lmApi.getAppConfig().getCurrency();
        }
        String conRate = curr.getConRate();
        float c_rate = Float.parseFloat(conRate);
        int d = lmApi.getAppConfig().getEuroCurrency().getDecimal();
        // The euro decimal value divides the converted minor units to whole units, e.g. rate 1,
        // 250, divisor 100 gives 2.5.
        float convrtdval = c_rate * ( Integer.parseInt(amount))/d;
        amount = formatCurrencyValue(convrtdval, curr.getDecimal(), c.getSeparator(), curr);
        return amount;
        
    }
    
    /**
     * converts the amount with the configured currency's conversion rate, rounds it
     * and returns it as an integer in the currency's decimal units
     * @param amount
     * @return amount
     */
    public String formatCurrency (String amount){
        LmDataAccessIntf lmApi = LmController.getLicenseManager();
        Country c = lmApi.getAppConfig().getCountry();
        Currency curr = lmApi.getAppConfig().getCurrency();
        String conRate = curr.getConRate();
        float c_rate = Float.parseFloat(conRate);
        amount = formatWithoutSymbol(((c_rate*Integer.parseInt(amount))/lmApi.getAppConfig().getEuroCurrency().getDecimal()),curr.getDecimal(), c.getSeparator(), curr);
        // Shifts back to minor units, rounded: 0.29*100 is 28.999998 in float and gives 29.
        int convrtdval = (int)((Float.parseFloat(amount))*curr.getDecimal() + 0.5f);
        amount = Integer.toString(convrtdval);
        return amount;
    }
    
    /**
     * formattting current currency value
     * @param value
     * @param decValue
     * @param c_separator
     * @param curr
     * @return value
     */
    public String formatCurrencyValue(int value, int decValue, String c_separator, Currency curr) {
    	// 1.0f makes the division use floats, so 250/100 gives 2.5, not 2.
    	String formatedamount = formatCurrencyValue(1.0f*value/decValue, decValue, c_separator, curr);
    	return formatedamount;
    }
    
    /**
     * formattting current currency value
     * @param value
     * @param decValue
     * @param c_separator
     * @param curr
     * @return value
     */
    public String formatCurrencyValue(double value, int decValue, String c_separator, Currency curr) {
    	// Order matters: pad decimals, swap in the separator, then add the symbol.
    	return formatCurrency(formatCurrVal(formatWithoutSymbol(value, decValue, c_separator, curr), c_separator), curr);
    }
    
    /**
     * formats currency in double
     * @param value
     * @param decValue
     * @param c_separator
     * @param curr
     * @return value
     */
    public String formatWithoutSymbol(double value, int decValue, String c_separator, Currency curr) {
    	// decValue is the multiplier for decimals such as 100, not a count of places.
    	double v = roundOffNum(value, decValue);
    	float v1 = (float)v;
    	int decLen = 0;
    	int decVal =decValue; 
    	// Multipliers under 10 still get 2 decimals; otherwise the number of zeros, e.g. 1000
    	// gives 3.
    	if (decVal < 10){
    		decLen = 2;
    	}
    	else{
    		while(decVal >= 10){
    			decVal = decVal/10;
    			decLen++;
    		}
    	}
    	String temp = String.valueOf(v1);
        StringBuffer val = new StringBuffer();
        val.append(temp);
        int tempIndex = temp.indexOf(".");
    	// Pads with zeros, e.g. "2.5" with 2 decimals becomes "2.50"; longer decimals are not cut.
    	if( temp.length() < (tempIndex) + (decLen) + 1 ){
    		int colen = (tempIndex + decLen + 1) - temp.length(); 
    		for(int k=0; k < colen; k++){
    			val.append("0");
    		}
    	}
    	temp = val.toString();
    	return temp;
    }
    
    /**
     * round off number
     * @param value
     * @param decPlaces
     * @return
     */
    public double roundOffNum(double value, int decPlaces) {
    	// Rounds half up at the third decimal to two decimals, e.g. 2.345 gives 2.35; a long holds
    	// amounts above 2 million.
    	int convmul = 1000;
    	if(decPlaces > 5){
    		convmul = decPlaces * 10;
    	}
		long tempAmount = (long) (value * convmul);
		long tempMod = tempAmount % 10;
		tempAmount= tempAmount/10;
		if(tempMod > 4){
			tempAmount++;
		}
		double value1= (double)tempAmount/ (convmul/10);
		return value1;
    }
    
    
    /**
     * adds the currency symbol to the given amount
     * @param amount
     * @param curr
     * @return amount
     */
    public String formatCurrency(String amount ,Currency curr){
        LmDataAccessIntf lmApi = LmController.getLicenseManager();
        Country c = lmApi.getAppConfig().getCountry();
    	
    	String currency = c.getCountryCurrency(); //$ or Rs 
    	//determines currency symbol postioned - left / right
    	boolean sym_posLeft = c.isSymPosLeft();
        //determines space is required before and after the currency symbol
        boolean sym_withSpace = c.isSymWithSpace();
        
	     if (curr == null){
	    	 curr = lmApi.getAppConfig().getCurrency();
	     }
        
        StringBuffer value = new StringBuffer();
        // Euro amounts shown when the app currency is not the euro always have the symbol on the
        // right after a space.
        if(!lmApi.getAppConfig().getCurrency().getCurrency().equals("EUR") && curr.getCurrency().equals("EUR")){
    		sym_posLeft = false;
    		sym_withSpace = true;
    	}
        
     	String cur_symbol1 = curr.getSymbol();
     	
     	if(sym_posLeft){
	         //print $xx or Rs xx
     		if(cur_symbol1 == null || "".equals(cur_symbol1)){
     			value.append(currency); // $
     		}else{
     			value.append(getCurrencySymbol(cur_symbol1));
     		}
	         if (sym_withSpace){
	        	 value.append(" ");
	         }
	         value.append(amount);
     	}else{		
     		value.append(amount);
     		if (sym_withSpace){
     			value.append(" ");
     		}
     		if(cur_symbol1 == null || "".equals(cur_symbol1)){
     			value.append(currency); // $
     		}else{
     			value.append(getCurrencySymbol(cur_symbol1));
     		}
     	}
        return value.toString();
    }
    
    /**
     * Replaces the first non-digit character with ',' unless the separator is '.'
     * @param amount
     * @param separator
     * @return String
     */
    public String formatCurrVal(String amount, String separator){
    	StringBuffer amt = new StringBuffer(amount);
    	// An empty separator throws StringIndexOutOfBoundsException.
    	char symb = separator.charAt(0);
    	if(symb != '.'){
    		for(int i = 0;i<amount.length();i++){
    			char c = amt.charAt(i);
    			// Codes 48 to 57 are the digits '0' to '9'; only the first other character, such
    			// as '.' or '-', is replaced.
    			if(((int)c > 47) && ((int)c < 58)){
    				
    			}else{
    				amt.setCharAt(i, ',');
    				break;
    			}
    		}
    	}
    	return amt.toString();
    }
    
    /**
     * return currency symbol
     * @param currSymbol
     * @return symbol
     */
    public String getCurrencySymbol(String currSymbol){
    	String val = "";
        // The symbol is comma-separated hex character codes; each is turned into one char, e.g.
        // "41,42" gives "AB".
        String []symbolarr= Strings.split(currSymbol, ',');
        StringBuffer symbol = new StringBuffer();// removed ','
        for(int i = 0; i<symbolarr.length; i++){
        	String S = symbolarr[i];
        	int ival = Integer.parseInt(S, 16);
        	char cval = (char) ival;
        	symbol.append(cval);
        }
        val = symbol.toString();
        return val;
    }
    
    
    /**
     * format curr with  out conversion
     * @param amount
     * @param curCurr
     * @return String
     */
    public String fmttCurrWithOutConv(String amount, Currency curCurr){
        LmDataAccessIntf lmApi = LmController.getLicenseManager();
        Country c = lmApi.getAppConfig().getCountry();
        if (curCurr == null){	
        	curCurr = lmApi.getAppConfig().getCurrency();
        }
        int decValue = curCurr.getDecimal();
        // The amount is already in minor units, so no rate is applied, e.g. "250" with 100 gives
        // 2.50 plus the symbol.
        return formatCurrencyValue(Integer.parseInt(amount), decValue, c.getSeparator(), curCurr);        
    }
    
    
}
