/*
 * Classifies phone number strings by prefix. International forms are first rewritten with a
 * leading 0, then a 10-character number is matched on its first three characters and an
 * 11-character number on its first four. isVNPhoneNumber checks the full prefix tables, and
 * isVINAPhoneNumber checks the smaller vina tables, whose keys also appear in the full ones.
 * getInstance shares one lazily created object, though the constructor is also public.
 */
package vn.jalvaro.core.move.utilities;

import java.util.HashMap;

public class VNPhoneNumber {
    private static VNPhoneNumber instance;

    /**
     * Keys are three-character prefixes of 10-character numbers. The methods here test only keys,
     * never the carrier labels.
     */
    private HashMap<String, String> phone_3 = new HashMap<>();
    /**
     * Keys are four-character prefixes of 11-character numbers.
     */
    private HashMap<String, String> phone_4 = new HashMap<>();

    /**
     * A subset of phone_3 used by isVINAPhoneNumber. A prefix added here should also appear in
     * phone_3 for the two checks to agree.
     */
    private HashMap<String, String> vina_phone_3 = new HashMap<>();
    /**
     * A subset of phone_4 with the same role for 11-character numbers.
     */
    private HashMap<String, String> vina_phone_4 = new HashMap<>();

    public VNPhoneNumber(){

        if (phone_3.isEmpty())
        {
            phone_3.put("099","BEELINE");
            phone_3.put("199","BEELINE");

            phone_3.put("096","EVN");

            phone_3.put("091","VINAPHONE");
            phone_3.put("094","VINAPHONE");
            phone_3.put("088","VINAPHONE");

            phone_3.put("095","SFONE");

            phone_3.put("092","VIETNAMMOBILE");

            phone_3.put("097","VIETTEL");
            phone_3.put("098","VIETTEL");

            phone_3.put("090","MOBIFONE");
            phone_3.put("093","MOBIFONE");
            phone_3.put("089","MOBIFONE");
        }
        if (phone_4.isEmpty())
        {
            phone_4.put("0123","VINAPHONE");
            phone_4.put("0124","VINAPHONE");
            phone_4.put("0125","VINAPHONE");
            phone_4.put("0127","VINAPHONE");
            phone_4.put("0129","VINAPHONE");

            phone_4.put("0188","VIETNAMMOBILE");

            phone_4.put("0163","VIETTEL");
            phone_4.put("0164","VIETTEL");
            phone_4.put("0165","VIETTEL");
            phone_4.put("0166","VIETTEL");
            phone_4.put("0167","VIETTEL");
            phone_4.put("0168","VIETTEL");
            phone_4.put("0169","VIETTEL");

            phone_4.put("0120","MOBIFONE");
            phone_4.put("0121","MOBIFONE");
            phone_4.put("0122","MOBIFONE");
            phone_4.put("0126","MOBIFONE");
            phone_4.put("0128","MOBIFONE");
        }

        if (vina_phone_3.isEmpty())
        {
            vina_phone_3.put("091","VINAPHONE");
            vina_phone_3.put("094","VINAPHONE");
            vina_phone_3.put("088","VINAPHONE");
        }
        if (vina_phone_4.isEmpty())
        {
            vina_phone_4.put("0123","VINAPHONE");
            vina_phone_4.put("0124","VINAPHONE");
            vina_phone_4.put("0125","VINAPHONE");
            vina_phone_4.put("0127","VINAPHONE");
            vina_phone_4.put("0129","VINAPHONE");
        }
    }

    /**
     * Creates the object on first use, then returns the same one.
     */
    public static VNPhoneNumber getInstance(){
        if (instance == null)
        {
            instance = new VNPhoneNumber();
        }
        return instance;
    }

    /**
     * The input must not be null. Lengths other than 10 or 11 after normalizing always give false.
     */
    public boolean isVNPhoneNumber(String phoneNUmber)
    {
        if (phoneNUmber.startsWith("+"))
        {
            // replace removes every '+', not just the leading one.
            phoneNUmber = phoneNUmber.replace("+","");
        }

        if (phoneNUmber.startsWith("00"))
        {
            // Handles the "00" international form, so "0084..." is treated like "84...".
            phoneNUmber = phoneNUmber.substring(2);
        }

        if (phoneNUmber.startsWith("84"))
        {
            // The startsWith check ensures only the leading "84" becomes "0".
            phoneNUmber = phoneNUmber.replaceFirst("84","0");
        }

        // Example: "+84912345678" becomes "84912345678", then "0912345678", which has length 10
        // and key "091" found in phone_3, so the result is true.
        int length = phoneNUmber.length();
        if (length == 10)
        {
            String key = phoneNUmber.substring(0,3);
            if (phone_3.containsKey(key))
            {
                return true;
            }
        }
        else if (length == 11)
        {
            String key = phoneNUmber.substring(0,4);
            if (phone_4.containsKey(key))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Normalizes exactly as isVNPhoneNumber does; changing one without the other makes the two
     * checks disagree on the same input.
     */
    public boolean isVINAPhoneNumber(String phoneNUmber)
    {
        if (phoneNUmber.startsWith("+"))
        {
            phoneNUmber = phoneNUmber.replace("+","");
        }

        if (phoneNUmber.startsWith("00"))
        {
            phoneNUmber = phoneNUmber.substring(2);
        }

        if (phoneNUmber.startsWith("84"))
        {
            phoneNUmber = phoneNUmber.replaceFirst("84","0");
        }

        int length = phoneNUmber.length();
        if (length == 10)
        {
            String key = phoneNUmber.substring(0,3);
            if (vina_phone_3.containsKey(key))
            {
                return true;
            }
        }
        else if (length == 11)
        {
            String key = phoneNUmber.substring(0,4);
            if (vina_phone_4.containsKey(key))
            {
                return true;
            }
        }
        return false;
    }
}
