/*
 * Routes each persistence request for this module's twenty entity classes to the static companion
 * methods of the matching proxy class. Each dispatch method first settles on one model class. It
 * takes that class either from a Class argument or from the object itself, stepping up to the
 * superclass when the object is a RealmObjectProxy. It then tests that class with equals against
 * the same twenty classes and forwards to the first match. A class matching none reaches a throw
 * of the exception built by getMissingProxyClassException. MODEL_CLASSES is filled once and shared
 * read-only, and newInstance brackets proxy construction between setting and clearing the
 * BaseRealm object context.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
@io.realm.annotations.RealmModule
class EventModuleMediator extends RealmProxyMediator {


    /**
     * The fixed set of model classes this mediator serves. getModelClasses returns this same
     * instance on every call, so it is built once in the static initializer rather than on each
     * request.
     */
    private static final java.util.Set<java.lang.Class<? extends io.realm.RealmModel>> MODEL_CLASSES;
    static {
        // A local mutable HashSet is filled first because the final field can be assigned only
        // once, and only after every add has run. The capacity of 20 is a sizing hint equal to the
        // number of add calls that follow.
        java.util.Set<java.lang.Class<? extends io.realm.RealmModel>> modelClasses = new java.util.HashSet<java.lang.Class<? extends io.realm.RealmModel>>(20);
        // Adding a class to this set does not by itself make it usable, because the dispatch
        // methods never consult the set. They compare against their own hard-coded list of
        // classes, so a new entity must also be added to every chain.
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Email.class);
        // Lead, LeadInfo and LeadForm are three separate entries, and Class.equals never confuses
        // classes that merely share a name prefix.
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Lead.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Event.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Question.class);
        // Language, AttendeesLanguages and EventLanguage are likewise distinct entries, each with
        // its own proxy and its own branch in every chain below.
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Language.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Choice.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class);
        // CreationMode and CreateMode are two different Class objects, so each needs its own entry
        // here and its own branch in each method below.
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.General.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class);
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.Survey.class);
        // The twentieth and last add. The insertion order here matches the order of the tests in
        // every chain, though for a HashSet that order has no effect on membership.
        modelClasses.add(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class);
        // Collections.unmodifiableSet makes add, remove and clear on the view throw
        // UnsupportedOperationException, so no caller of getModelClasses can alter the module's
        // class list. The mutable modelClasses is a local that goes out of scope here, so nothing
        // else keeps a reference through which the view could change.
        MODEL_CLASSES = java.util.Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a fresh HashMap from model class to the schema description each proxy's static
     * getExpectedObjectSchemaInfo supplies. Unlike MODEL_CLASSES, the map is neither cached nor
     * wrapped, so each call allocates a new map that the caller may change without affecting the
     * next call.
     */
    @Override
    public java.util.Map<java.lang.Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // The capacity of 20 matches the twenty put calls below. The key set holds the same twenty
        // classes as MODEL_CLASSES, and the two lists have to be edited together when an entity is
        // added or removed.
        java.util.Map<java.lang.Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo> infoMap = new java.util.HashMap<java.lang.Class<? extends io.realm.RealmModel>, io.realm.internal.OsObjectSchemaInfo>(20);
        // Each put pairs an entity class with the schema its own proxy reports. The map accepts
        // any OsObjectSchemaInfo value, so pairing a class with another class's proxy would go
        // unnoticed here.
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Email.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Lead.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Event.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Question.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Language.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.getExpectedObjectSchemaInfo());
        // The proxy for AttendeesLanguages follows the same naming pattern as the others: the
        // entity's full package path with dots replaced by underscores, then the class name, then
        // RealmProxy.
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Choice.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.General.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.Survey.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.getExpectedObjectSchemaInfo());
        // The last entry. Because the keys are distinct classes, no put overwrites an earlier one,
        // and the finished map holds exactly twenty entries.
        infoMap.put(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class, io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.getExpectedObjectSchemaInfo());
        // Returned as built, with no unmodifiable wrapper, unlike getModelClasses.
        return infoMap;
    }

    /**
     * Resolves the column metadata for one model class against schemaInfo by calling that class's
     * proxy. checkClass validates the argument before any comparison. A class outside the twenty
     * is compared twenty times, fails each test and reaches the throw, so the method never returns
     * null.
     */
    @Override
    public io.realm.internal.ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, io.realm.internal.OsSchemaInfo schemaInfo) {
        // Validation comes first so that a rejected argument never reaches the equals tests or any
        // proxy.
        checkClass(clazz);

        // Class equality here is exact. A subclass of Exhibitor fails this test, and so does the
        // Exhibitor proxy class itself, so this method expects the model class and not a proxy
        // class.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            // schemaInfo is forwarded untouched, because this mediator reads nothing from it and
            // leaves the column lookup entirely to the proxy.
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.createColumnInfo(schemaInfo);
        }
        // Event, EventLanguage and EventSettings are distinct classes. A request for
        // EventSettings.class passes over this branch and matches only at its own test further
        // down.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.createColumnInfo(schemaInfo);
        }
        // The chain returns at the first match, so once one test succeeds the remaining classes
        // are never compared. A Question request stops after eight tests.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.createColumnInfo(schemaInfo);
        }
        // The last class in the chain. A CreateMode request runs twenty comparisons before it
        // matches, because the chain is linear and ordered like the static set; the order changes
        // only the number of comparisons, never which branch wins.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            return io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached only when clazz equals none of the twenty classes above.
        // getMissingProxyClassException supplies the exception object, and this line throws it.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Maps a model class to a fixed name string. The names are string literals rather than
     * clazz.getSimpleName(), so renaming a Java entity class without editing its literal here
     * keeps returning the old name.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // The same validation as createColumnInfo, run before the first comparison.
        checkClass(clazz);

        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            // For example, Exhibitor.class yields "Exhibitor" after a single comparison. In every
            // branch of this method the literal equals the simple name of the class being tested.
            return "Exhibitor";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            return "Email";
        }
        // "Lead", "LeadInfo" and "LeadForm" are all returned, each from its own exact-class
        // branch, so no class is reported under another's name.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            return "Lead";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            return "Event";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            return "SurveyForm";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            return "Dashboard";
        }
        // All twenty literals in this method differ from each other, so the class-to-name mapping
        // is one-to-one: a given name identifies exactly one of the twenty classes.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            return "LeadInfo";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            return "Question";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            return "Language";
        }
        // The name keeps the plural exactly as the class name is spelled; changing either without
        // the other breaks the match between class and literal.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            return "AttendeesLanguages";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            return "EventLanguage";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            return "Choice";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            return "LeadForm";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            return "SettingValue";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            return "FileAnswer";
        }
        // "CreationMode" and, at the end of the chain, "CreateMode" are two separate names for two
        // separate classes.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            return "CreationMode";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            return "General";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            return "EventSettings";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            return "Survey";
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The final branch. Twenty failed tests lead to the throw below.
            return "CreateMode";
        }
        // As in createColumnInfo, an unknown class gets no default name. It always ends in the
        // thrown exception.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Creates a proxy object of clazz bound to an existing row. The proxy constructors called here
     * take no arguments, so this method places the realm, row, column info, default-value flag and
     * excluded field names only in the BaseRealm object context, filled before construction and
     * emptied afterwards.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, io.realm.internal.ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context is fetched once and held in a local, so the set below and the clear in the
        // finally block act on the same context object.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The try opens before set, so the clear in the finally block also runs when the cast of
        // baseRealm fails, when checkClass rejects clazz, or when no branch matches.
        try {
            // baseRealm is typed Object and cast to BaseRealm inside the try. A value of any other
            // type throws ClassCastException here, and the context is still cleared. All five
            // values are stored before any proxy constructor runs below.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The class is validated after the context has been filled. A rejected class therefore
            // leaves through the finally block, which empties the context again.
            checkClass(clazz);

            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
                // clazz.cast returns the new proxy as the caller's type E without an unchecked
                // cast. It would throw ClassCastException if the proxy were not an instance of
                // clazz.
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy());
            }
            // Each branch creates a new proxy object, so two calls for the same row return two
            // distinct Java objects.
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy());
            }
            // The constructor runs while the context still holds this call's values, because the
            // finally clear runs only after the return expression has been evaluated.
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy());
            }
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
                // The last branch. Reaching it takes twenty comparisons, all made while the
                // context is filled.
                return clazz.cast(new io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy());
            }
            // The throw still passes through the finally block, so an unknown class leaves the
            // context empty rather than holding this call's row.
            throw getMissingProxyClassException(clazz);
        } finally {
            // The context is cleared on every exit, normal or exceptional, so a later newInstance
            // call never finds the realm, row or column info stored by this one.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared read-only set from the static initializer. No copy is made, so repeated
     * calls return the identical object.
     */
    @Override
    public java.util.Set<java.lang.Class<? extends io.realm.RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Hands obj to the matching proxy's static copyOrUpdate, forwarding realm, the update flag and
     * the cache map unchanged, and returns whatever the proxy returns, cast to E. The class comes
     * from the object rather than from an argument, so there is no checkClass call before the
     * chain.
     */
    @Override
    public <E extends io.realm.RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // A managed object is an instance of its proxy subclass, so getSuperclass() recovers the
        // model class; an unmanaged object is already an instance of the model class. For example,
        // a Lead proxy instance gives Lead.class, and a plain new Lead() gives Lead.class
        // directly. A null obj fails instanceof and then throws NullPointerException at
        // getClass().
        Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            // The downcast to Exhibitor succeeds in both cases above: obj is either an Exhibitor
            // or a proxy whose superclass is Exhibitor.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Exhibitor) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Email) obj, update, cache));
        }
        // A managed Lead reaches this branch through its superclass. Its own class is the proxy
        // class, which matches none of the twenty tests.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Lead) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Event) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.SurveyForm) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Dashboard) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadInfo) obj, update, cache));
        }
        // The cache map is the caller's own object, so anything the proxy adds to it is still
        // there after this method returns.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Question) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Language) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventLanguage) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Choice) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadForm) obj, update, cache));
        }
        // The cast of the proxy's result through clazz works because clazz was derived from obj
        // itself, so E and the resolved class agree.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.SettingValue) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.FileAnswer) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreationMode) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.General) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventSettings) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Survey) obj, update, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The last branch, reached after nineteen failed comparisons.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.copyOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreateMode) obj, update, cache));
        }
        // Reached for an object whose class, or whose proxy's superclass, is none of the twenty
        // listed.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Writes one object through the matching proxy's static insert and returns nothing. The cache
     * map belongs to the caller and is passed by reference, so entries the proxy adds remain
     * visible after this method returns.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // The class is resolved exactly as in copyOrUpdate: a proxy instance is replaced by its
        // superclass before the comparisons. A null object throws NullPointerException at
        // getClass().
        Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // This chain uses else-if rather than the early returns of the value-returning methods.
        // Exactly one proxy insert runs, or the final else throws, and then control reaches the
        // end of the method.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Exhibitor) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Email) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            // Lead, LeadInfo and LeadForm each reach a different proxy insert, because the
            // comparison is by exact class.
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Lead) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Event) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.SurveyForm) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Dashboard) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadInfo) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Question) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Language) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            // No proxy is instantiated here; the static insert is given the object, realm and
            // cache directly.
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventLanguage) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Choice) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadForm) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.SettingValue) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.FileAnswer) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreationMode) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.General) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventSettings) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Survey) object, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The last tested class, reached after nineteen failed comparisons.
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreateMode) object, cache);
        } else {
            // Thrown when the resolved class is none of the twenty, before anything has been
            // passed to a proxy.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection under one model class. The class is read from the first element
     * only. That element goes through the single-object proxy insert, and the remaining elements
     * reach the same proxy's iterator-based insert through the still-open iterator. An empty
     * collection does nothing: no class check and no exception.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both stages. The next() call below advances it, so the iterator
        // handed on later starts at the second element and the first element is never written
        // twice. A null collection throws NullPointerException here.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Declared before the branch and assigned inside it before any read.
        RealmModel object = null;
        // A single cache, sized to the collection, is shared by the first-element call and the
        // iterator call. Whatever the proxy records for the first element stays in the map while
        // the rest are written. For 50 objects the size hint is 50.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // The guard for an empty collection. Without an element there is no class to route by, so
        // the method returns without touching realm.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // The class is resolved once and reused for the iterator stage. For a list whose first
            // element is a Choice, all later elements go to the Choice proxy, because no later
            // element's class is read in this method.
            Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // First stage: the first element alone goes through the same per-class chain as the
            // single-object insert.
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Exhibitor) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Email) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Lead) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Event) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.SurveyForm) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Dashboard) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
                // A first element of LeadInfo sends that element here and, below, the rest of the
                // iterator to the LeadInfo proxy's iterator insert.
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadInfo) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Question) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Language) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventLanguage) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Choice) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadForm) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.SettingValue) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.FileAnswer) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreationMode) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.General) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventSettings) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.Survey) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
                // The last class in the first-stage chain.
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.insert(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreateMode) object, cache);
            } else {
                // An unknown first element throws here, before any later element is read from the
                // iterator.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a one-element collection, so the iterator-based proxy method runs only
            // when at least one element remains. For a collection of three, the proxy's iterator
            // insert receives the iterator positioned at the second element.
            if (iterator.hasNext()) {
                // Second stage: the same class chain again, now passing the iterator instead of an
                // object. The proxy method reads the remaining elements itself, so this method
                // contains no loop.
                if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
                    // The cache passed here is the same map the first-stage call wrote into, so
                    // the proxy sees the first element's entries while it processes the rest.
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
                    // The last second-stage branch, reached with the same class that matched in
                    // the first stage.
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * The same routing as the single-object insert, but each branch calls the proxy's
     * insertOrUpdate. The two methods differ only in which proxy method they call.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // The class is resolved as in insert: a managed object is mapped through getSuperclass()
        // to its model class, and an unmanaged one is used as it is.
        Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // For example, an unmanaged Exhibitor matches at the first test and goes to the Exhibitor
        // proxy's insertOrUpdate along with the caller's cache.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Exhibitor) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Email) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Lead) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Event) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.SurveyForm) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Dashboard) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadInfo) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Question) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            // The cache passed here is the caller's map, shared with any earlier or later calls
            // that received the same object.
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Language) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventLanguage) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Choice) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadForm) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.SettingValue) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.FileAnswer) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreationMode) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.General) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventSettings) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Survey) obj, cache);
        } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The final branch. A CreateMode object needs twenty comparisons to reach it.
            io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreateMode) obj, cache);
        } else {
            // An object outside the module is rejected here, before any proxy method runs.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Mirrors the bulk insert. The class comes from the first element, that element goes through
     * the single-object insertOrUpdate, and the rest reach the same proxy's iterator-based
     * insertOrUpdate through the open iterator. An empty collection does nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // The iterator is shared between the two stages, so after the first next() it already
        // stands at the second element when handed to the proxy.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is sized to the collection and kept for the whole call. Both stages receive
        // this same map, so entries made for the first element are present while the remaining
        // elements are processed.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything, so no class is read and no exception is thrown.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // Read only from the first element. All later elements follow the branch chosen here,
            // since their own classes are never examined in this method.
            Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            // First stage: the single-object insertOrUpdate for the first element.
            if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Exhibitor) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Email) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Lead) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Event) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.SurveyForm) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Dashboard) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadInfo) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Question) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Language) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventLanguage) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Choice) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.LeadForm) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.SettingValue) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.FileAnswer) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreationMode) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.General) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.EventSettings) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.Survey) object, cache);
            } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
                io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.insertOrUpdate(realm, (com.drareren.startechup.key4lead.repository.database.entities.CreateMode) object, cache);
            } else {
                // Thrown for an unknown first element, before the iterator is advanced any
                // further.
                throw getMissingProxyClassException(clazz);
            }
            // With exactly one element this stage is skipped. With two or more, the proxy receives
            // the iterator standing at the second element.
            if (iterator.hasNext()) {
                // Second stage: the same chain, passing the iterator so the proxy pulls the
                // remaining elements itself.
                if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
                    // The last second-stage branch, matching the class the first stage selected.
                    io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates an object of clazz from an org.json JSONObject, or with update set forwards that
     * flag so the proxy may update instead. The call goes to the matching proxy's static
     * createOrUpdateUsingJsonObject, and the result is cast to E. A JSONException from the proxy
     * passes straight to the caller, since this method handles none.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        // Validation runs before the chain, the same way as in the other Class-argument methods.
        checkClass(clazz);

        // The class comes from the argument, not from the JSON, so the caller decides which proxy
        // parses the object.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            // A LeadInfo request is parsed by the LeadInfo proxy alone. Fields the JSON carries
            // are interpreted by that proxy, not here.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The last branch, after nineteen failed comparisons.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        // An unknown class is rejected before the JSON object is read at all.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Creates one object of clazz from an android.util.JsonReader through the matching proxy's
     * createUsingJsonStream. There is no update flag on this path, and an IOException from reading
     * propagates unchanged.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Validation comes before the chain, so a rejected class leaves the reader untouched.
        checkClass(clazz);

        // The reader is handed to the proxy as it stands. This method neither advances nor closes
        // it.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.createUsingJsonStream(realm, reader));
        }
        // A Language request goes to the Language proxy's stream reader. AttendeesLanguages and
        // EventLanguage have their own branches further down.
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The last class tested on this path.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.createUsingJsonStream(realm, reader));
        }
        // Thrown before the reader is read at all when clazz is none of the twenty.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Builds a detached copy of realmObject through the matching proxy's createDetachedCopy. It
     * passes a starting depth of 0, the caller's maxDepth as the limit, and the caller's cache,
     * then casts the result to E.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The object is a proxy, so its superclass is the model class.
        Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // The starting depth is the literal 0 in every branch, so each top-level call counts depth
        // from the object itself. With maxDepth 2 the Exhibitor proxy receives (object, 0, 2,
        // cache).
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Exhibitor.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ExhibitorRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Exhibitor) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Email.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EmailRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Email) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Lead.class)) {
            // The cast of realmObject to Lead succeeds because a Lead proxy is a subtype of Lead,
            // which is why its superclass matched this test.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Lead) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Event.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Event) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SurveyForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyFormRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.SurveyForm) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Dashboard.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_DashboardRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Dashboard) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadInfo.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadInfoRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.LeadInfo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Question.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_QuestionRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Question) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Language.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LanguageRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Language) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_AttendeesLanguagesRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.AttendeesLanguages) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventLanguage.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventLanguageRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.EventLanguage) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Choice.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_ChoiceRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Choice) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.LeadForm.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_LeadFormRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.LeadForm) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.SettingValue.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SettingValueRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.SettingValue) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.FileAnswer.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_FileAnswerRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.FileAnswer) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreationMode.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreationModeRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.CreationMode) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.General.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_GeneralRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.General) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.EventSettings.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_EventSettingsRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.EventSettings) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.Survey.class)) {
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_SurveyRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.Survey) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.drareren.startechup.key4lead.repository.database.entities.CreateMode.class)) {
            // The last branch, reached after nineteen failed comparisons.
            return clazz.cast(io.realm.com_drareren_startechup_key4lead_repository_database_entities_CreateModeRealmProxy.createDetachedCopy((com.drareren.startechup.key4lead.repository.database.entities.CreateMode) realmObject, 0, maxDepth, cache));
        }
        // An unmanaged object is not a proxy, so getSuperclass() returns the parent type of the
        // entity rather than the entity itself. Unless that parent is one of the twenty listed
        // classes, the call ends at this throw. A null realmObject throws NullPointerException at
        // getClass() instead.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the constant true, which depends on no state or argument of this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
