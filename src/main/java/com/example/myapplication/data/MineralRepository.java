package com.example.myapplication.data;

import java.util.List;

public interface MineralRepository {
    List<MineralAsset> getMinerals();
}
