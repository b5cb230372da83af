package com.xiaomi.mitv.phone.remotecontroller.ir;

import static org.junit.Assert.assertEquals;

import com.xiaomi.mitv.phone.remotecontroller.ir.adapter.BrandListAdapter;
import com.xiaomi.mitv.phone.remotecontroller.ir.dk.model.DKBrandResponse;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.model.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Rules the remote-control jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RemotesRulesTest {

    /** R1/R3: the brand list reads the code server's answer and lists names without a letter first, then by pinyin. */
    @Test
    public void brandListOrderFollowsPinyin() {
        String answer = "{\"status\":0,\"data\":["
                + brand(1, "阿尔法") + "," + brand(2, "索诺拉") + "," + brand(3, "3M") + "," + brand(4, "Acer") + "]}";
        DKBrandResponse response = BaseResponse.parseResponse(answer, DKBrandResponse.class);

        List<DKBrandResponse.Brand> brands = new ArrayList<>(response.data);
        Collections.sort(brands, new BrandListAdapter.BrandComparator());

        List<Integer> order = new ArrayList<>();
        for (DKBrandResponse.Brand brand : brands) {
            order.add(brand.brandid);
        }
        assertEquals(List.of(3, 4, 1, 2), order);
    }

    private static String brand(int id, String cnName) {
        return "{\"brandid\":" + id + ",\"category\":\"\",\"info\":[{\"country\":\"cn\",\"name\":\"" + cnName + "\"}]}";
    }
}
