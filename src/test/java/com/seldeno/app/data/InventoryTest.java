package com.seldeno.app.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** M11 com.seldeno.app.data: products sort by their rank, the unranked ones (rank 0) last. */
public class InventoryTest {
    @Test
    public void productsSortByRankWithTheUnrankedLast() {
        List<Inventory.Product> products = new ArrayList<>();
        for (int rank : new int[] {0, 3, 1, 2}) {
            Inventory.Product product = new Inventory.Product();
            product.rank = rank;
            product.sku = "sku" + rank;
            products.add(product);
        }
        products.sort(new Inventory.Product());
        List<String> skus = new ArrayList<>();
        for (Inventory.Product product : products) {
            skus.add(product.sku);
        }
        assertEquals(List.of("sku1", "sku2", "sku3", "sku0"), skus);
    }
}
