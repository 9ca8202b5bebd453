/* Stand-in for woodroid's customer model; the fields carry WooCommerce's JSON names. */
package me.gilo.woodroid.models;

public class Customer {
    private int id;
    private String email;
    private String first_name;
    private String last_name;
    private String username;
    private String password;
    private ShippingAddress shipping;

    public int getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return first_name;
    }

    public void setFirstName(String firstName) {
        this.first_name = firstName;
    }

    public void setLastName(String lastName) {
        this.last_name = lastName;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public ShippingAddress getShippingAddress() {
        return shipping;
    }

    public void setShippingAddress(ShippingAddress shipping) {
        this.shipping = shipping;
    }
}
