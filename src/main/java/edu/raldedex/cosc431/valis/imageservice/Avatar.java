/*
 * Holds an avatar's name, icon number and id, all fixed by the constructor; only the id and icon
 * number can be read back.
 */
package edu.raldedex.cosc431.valis.imageservice;

public class Avatar {

    private String name;
    private int img;
    private int id;

    public Avatar(String name, int img, int id) {
        this.name = name;
        this.img = img;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int getImg() {
        return img;
    }
}
