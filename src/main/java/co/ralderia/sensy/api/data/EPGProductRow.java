/*
 * A titled row of products whose list starts empty.
 */
package co.ralderia.sensy.api.data;

import co.ralderia.sensy.data.Product;

import java.util.ArrayList;
import java.util.List;

public class EPGProductRow {
    public String title;
    public List<Product> products = new ArrayList<>();
}
