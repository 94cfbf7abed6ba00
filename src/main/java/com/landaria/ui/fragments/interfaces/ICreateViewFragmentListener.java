package com.landaria.ui.fragments.interfaces;

public interface ICreateViewFragmentListener {
    void onCreateViewFragmentComplete();
}
