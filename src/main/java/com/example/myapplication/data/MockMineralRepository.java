package com.example.myapplication.data;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed minerals, used when the server does not answer.
 */
public class MockMineralRepository implements MineralRepository {
    @Override
    public List<MineralAsset> getMinerals() {
        return Arrays.asList(
                new MineralAsset("Copper", 1, 0.5),
                new MineralAsset("Silver", 2, 1.2),
                new MineralAsset("Gold", 3, 2.8)
        );
    }
}
