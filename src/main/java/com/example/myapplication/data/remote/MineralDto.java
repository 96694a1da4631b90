package com.example.myapplication.data.remote;

public class MineralDto {
    public String name;
    public int level;
    public double hourlyOutput;
}
