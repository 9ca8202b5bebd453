/* Stand-in for woodroid's shipping address model. */
package me.gilo.woodroid.models;

public class ShippingAddress {
    private String company;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }
}
