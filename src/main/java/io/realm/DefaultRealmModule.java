package io.realm;

/**
 * The module of all model classes in the app; DefaultRealmModuleMediator lists them.
 */
@io.realm.annotations.RealmModule(allClasses = true)
class DefaultRealmModule {
}
