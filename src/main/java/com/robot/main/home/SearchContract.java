/*
 * Pairs the search screen's view, which shows a loading state and ApkData results, with a
 * presenter that runs a keyword search.
 */
package com.robot.main.home;

import com.robot.main.abs.ActivityView;
import com.robot.main.abs.Presenter;
import com.robot.main.home.models.ApkData;

import java.util.List;

class SearchContract {

    interface SearchView extends ActivityView<SearchPresenter> {
        void showLoading();

        void showResults(List<ApkData> list);
    }

    interface SearchPresenter extends Presenter {
        void search(String keyword);
    }
}
