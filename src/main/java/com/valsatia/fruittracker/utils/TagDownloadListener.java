package com.valsatia.fruittracker.utils;

import java.util.ArrayList;

public interface TagDownloadListener {
    void onDownloadFinish(ArrayList<String> tagNamesResponse, ArrayList<String> tagCodeResponse);
}
