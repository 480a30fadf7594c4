/*
 * Accumulates one contact's id, name and lists of numbers, emails, addresses and websites, plus
 * company and job, then renders them either as a JSON object or as a readable string. The lists
 * start empty in the constructor and grow only through the add methods, in insertion order.
 * Company and job stay null until set.
 */
package com.pelledor.lunci.model;

import com.pelledor.lunci.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contact {
    private int id;
    private String name;
    private List<PhoneNumber> numbers;
    private List<String> emails;
    private List<String> addresses;
    private List<String> websites;
    private String company;
    private String job;

    /**
     * Pairs a number with its type label; both fields are public and mutable.
     */
    public static class PhoneNumber {
        public String type;
        public String number;

        public PhoneNumber(String type, String number) {
            this.type = type;
            this.number = number;
        }
    }

    public Contact(int id, String name) {
        this.id = id;
        this.name = name;
        numbers = new ArrayList<>();
        emails = new ArrayList<>();
        addresses = new ArrayList<>();
        websites = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void addAddress(String address) {
        addresses.add(address);
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void addWebsite(String website) {
        websites.add(website);
    }

    public void addNumber(String type, String number) {
        numbers.add(new PhoneNumber(type, number));
    }

    public void addEmail(String email) {
        emails.add(email);
    }

    /**
     * Numbers become a JSON object keyed by number with its type as value, so repeated numbers
     * keep only the last type: ("mobile","123") then ("home","123") yields {"123":"home"}. The
     * other lists become arrays in insertion order, and a null company or job is left out because
     * org.json removes a key put with null.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("contact_id", id)
                .put("name", name)
                .put("numbers", new JSONObject() {{
                    // Each double-brace block is an anonymous subclass whose initializer copies
                    // the matching list while the outer chain is being built.
                    for (PhoneNumber phoneNumber : numbers) {
                        put(phoneNumber.number, phoneNumber.type);
                    }
                }})
                .put("emails", new JSONArray() {{
                    for (String email : emails) {
                        put(email);
                    }
                }})
                .put("addresses", new JSONArray() {{
                    for (String address : addresses) {
                        put(address);
                    }
                }})
                .put("websites", new JSONArray() {{
                    for (String website : websites) {
                        put(website);
                    }
                }})
                .put("company", company)
                .put("job", job);
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("JsonObject construction failed");
            // The partly built object is discarded, so a failure reaches the caller as a null
            // return.
            jsonObject = null;
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        // Sections come in fixed order separated by three spaces, and each list item ends with a
        // full-width semicolon; for example one number gives "numbers=mobile@123；", and an unset
        // company prints as "company=null".
        StringBuilder sb = new StringBuilder();
        sb.append("id=").append(id).append("   ");
        sb.append("name=").append(name).append("   ");

        sb.append("numbers=");
        for (PhoneNumber number : numbers) {
            sb.append(number.type).append("@").append(number.number).append("；");
        }
        sb.append("   ");

        sb.append("emails=");
        for (String email : emails) {
            sb.append(email).append("；");
        }
        sb.append("   ");

        sb.append("addresses=");
        for (String address: addresses) {
            sb.append(address).append("；");
        }
        sb.append("   ");

        sb.append("websites=");
        for (String website: websites) {
            sb.append(website).append("；");
        }
        sb.append("   ");
        sb.append("company=").append(company).append("   ");
        sb.append("job=").append(job).append("   ");

        return sb.toString();
    }
}
