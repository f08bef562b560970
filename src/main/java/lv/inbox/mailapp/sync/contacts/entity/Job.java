/*
 * Holds a contact's company, title, department and role as four independent strings. All four are
 * null until their setters are called.
 */
package lv.inbox.mailapp.sync.contacts.entity;

/**
 * The organisation a contact works for.
 */
public class Job {
    private String company;
    private String title;
    private String department;
    private String role;

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
