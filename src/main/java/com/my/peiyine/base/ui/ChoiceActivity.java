/*
 * Extends BaseActivity unchanged, inheriting its portrait lock, loading dialog and helpers.
 */
package com.my.peiyine.base.ui;

public class ChoiceActivity extends BaseActivity {
}
