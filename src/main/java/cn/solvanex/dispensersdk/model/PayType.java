package cn.solvanex.dispensersdk.model;

/**
 * A pay type as the board and the app list it: id and name.
 */
public class PayType {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
