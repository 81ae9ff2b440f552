/*
 * Empty type that FragmentPresenter holds as its source.
 */
package com.torvofen.app.fragment.home.model;

public interface RecommendSource {
}
