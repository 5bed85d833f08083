package com.oblevia;

/**
 * A user's profile as stored under Clients/<uid>. number holds the mode ("Client", "Taxi",
 * "Jakarta" or "Livreur") and credit the expiry of a driver's credit in epoch milliseconds.
 */
public class Profile {

    private String name, surname, phone, email, image, number;
    /**
     * RegisterT stores 0 for a new account, the epoch start, so its credit reads as ended.
     */
    private double credit;

    /**
     * Firebase needs this constructor; the getters name the stored keys, number and credit
     * included.
     */
    public Profile() {
    }

    public Profile(String name, String surname, String phone, String email, String image, String number, double credit) {
        this.name = name;
        this.surname = surname;
        this.phone = phone;
        this.email = email;
        this.image = image;
        this.number = number;
        this.credit = credit;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getNumber() {
        return number;
    }

    public double getCredit() {
        return credit;
    }
}
