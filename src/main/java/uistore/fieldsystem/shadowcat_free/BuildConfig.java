package uistore.fieldsystem.shadowcat_free;

/**
 * BuildConfig（ビルドコンフィグ）とは、ビルド時に自動的に生成されるプロジェクトのクラスです。
 * このクラスには DEBUG 定数のフラグがあります。
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
