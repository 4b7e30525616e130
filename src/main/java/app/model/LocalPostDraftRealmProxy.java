/*
 * Binds rows of the LocalPostDraft table in a Realm database to Java getters and setters, and
 * copies plain objects into that table. LocalPostDraftColumnInfo resolves each of the 27 column
 * names to a column key, and every accessor reads or writes the row held in proxyState through
 * those keys. copyOrUpdate fills the thread-local BaseRealm.objectContext with the realm, row and
 * column info before it constructs a proxy, and realm$injectObjectContext copies those values into
 * a proxy whose proxyState is still null. The context must therefore be filled before construction
 * and cleared afterwards. equals and hashCode identify a proxy by Realm file path, table name and
 * row index, not by field values.
 */
package app.model;

import app.model.BaseRealm;
import io.realm.ImportFlag;
import io.realm.ProxyState;
import io.realm.Realm;
import io.realm.RealmFieldType;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmSchema;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.UncheckedRow;
import io.realm.internal.objectstore.OsObjectBuilder;

import app.data.realm.UserProfile;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Managed proxy for a draft post record: it overrides the accessors so that they read and write
 * the Realm row in proxyState, using the keys in columnInfo, instead of Java fields.
 */
public class LocalPostDraftRealmProxy extends UserProfile
    implements RealmObjectProxy, LocalPostDraftModel {

    /**
     * Maps each persisted property name to the column key found in the schema read from the open
     * file, so the keys follow that schema rather than the order of the declarations here.
     */
    public static final class LocalPostDraftColumnInfo extends ColumnInfo {
        /**
         * Key of the posterId column, which createExpectedObjectSchemaInfo declares as the primary
         * key; copyOrUpdate searches this column to find an existing row to update.
         */
        public long posterIdColKey;
        /**
         * Each key is valid only for the schema it was read from. The circle, image, poll option,
         * user and hashtag "List" columns each hold a single string, not a Realm list.
         */
        public long circleIdsListColKey;
        public long wordsColKey;
        public long videoPathColKey;
        public long videoURLStringColKey;
        public long videoThumbnailURLStringColKey;
        public long imagePathsListColKey;
        public long link1ThumbnailPathColKey;
        public long link1TitleColKey;
        public long link1URLStringColKey;
        public long link2ThumbnailPathColKey;
        public long link2TitleColKey;
        public long link2URLStringColKey;
        public long link3ThumbnailPathColKey;
        public long link3TitleColKey;
        public long link3URLStringColKey;
        public long pollQuestionColKey;
        public long pollOptionTextsListColKey;
        /**
         * This key and the pollAnonymous, shareToWeChat and selectedWhereToPost keys point at the
         * four required boolean columns; every other key points at a nullable string column.
         */
        public long pollAllowMultipleSelectionColKey;
        public long pollAnonymousColKey;
        public long includedUserIdsListColKey;
        public long invitedUserIdsListColKey;
        public long languageFilterCodeColKey;
        public long hashtagsListColKey;
        public long newsIdColKey;
        public long shareToWeChatColKey;
        public long selectedWhereToPostColKey;
        /**
         * Passed to OsObjectBuilder as its size in copyOrUpdate; it is set at the end of the
         * constructor and carried over by copy along with the keys.
         */
        public long maxColumnIndex;

        /**
         * Resolves all 27 column keys from the LocalPostDraft object schema in schemaInfo; each
         * addColumnDetails call pairs a Java field name with a stored column name, here always the
         * same string.
         */
        public LocalPostDraftColumnInfo(OsSchemaInfo schemaInfo) {
            // Reserves room for 27 column entries and marks the info mutable, so that its keys may
            // later be overwritten through copy.
            super(27, true);
            // The schema is looked up by its stored class name, LocalPostDraft, not by the Java
            // class name.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("LocalPostDraft");
            this.posterIdColKey = addColumnDetails("posterId", "posterId", objectSchemaInfo);
            this.circleIdsListColKey = addColumnDetails("circleIdsList", "circleIdsList", objectSchemaInfo);
            this.wordsColKey = addColumnDetails("words", "words", objectSchemaInfo);
            this.videoPathColKey = addColumnDetails("videoPath", "videoPath", objectSchemaInfo);
            this.videoURLStringColKey = addColumnDetails("videoURLString", "videoURLString", objectSchemaInfo);
            this.videoThumbnailURLStringColKey = addColumnDetails("videoThumbnailURLString", "videoThumbnailURLString", objectSchemaInfo);
            this.imagePathsListColKey = addColumnDetails("imagePathsList", "imagePathsList", objectSchemaInfo);
            this.link1ThumbnailPathColKey = addColumnDetails("link1ThumbnailPath", "link1ThumbnailPath", objectSchemaInfo);
            this.link1TitleColKey = addColumnDetails("link1Title", "link1Title", objectSchemaInfo);
            this.link1URLStringColKey = addColumnDetails("link1URLString", "link1URLString", objectSchemaInfo);
            this.link2ThumbnailPathColKey = addColumnDetails("link2ThumbnailPath", "link2ThumbnailPath", objectSchemaInfo);
            this.link2TitleColKey = addColumnDetails("link2Title", "link2Title", objectSchemaInfo);
            this.link2URLStringColKey = addColumnDetails("link2URLString", "link2URLString", objectSchemaInfo);
            this.link3ThumbnailPathColKey = addColumnDetails("link3ThumbnailPath", "link3ThumbnailPath", objectSchemaInfo);
            this.link3TitleColKey = addColumnDetails("link3Title", "link3Title", objectSchemaInfo);
            this.link3URLStringColKey = addColumnDetails("link3URLString", "link3URLString", objectSchemaInfo);
            this.pollQuestionColKey = addColumnDetails("pollQuestion", "pollQuestion", objectSchemaInfo);
            this.pollOptionTextsListColKey = addColumnDetails("pollOptionTextsList", "pollOptionTextsList", objectSchemaInfo);
            this.pollAllowMultipleSelectionColKey = addColumnDetails("pollAllowMultipleSelection", "pollAllowMultipleSelection", objectSchemaInfo);
            this.pollAnonymousColKey = addColumnDetails("pollAnonymous", "pollAnonymous", objectSchemaInfo);
            this.includedUserIdsListColKey = addColumnDetails("includedUserIdsList", "includedUserIdsList", objectSchemaInfo);
            this.invitedUserIdsListColKey = addColumnDetails("invitedUserIdsList", "invitedUserIdsList", objectSchemaInfo);
            this.languageFilterCodeColKey = addColumnDetails("languageFilterCode", "languageFilterCode", objectSchemaInfo);
            this.hashtagsListColKey = addColumnDetails("hashtagsList", "hashtagsList", objectSchemaInfo);
            this.newsIdColKey = addColumnDetails("newsId", "newsId", objectSchemaInfo);
            this.shareToWeChatColKey = addColumnDetails("shareToWeChat", "shareToWeChat", objectSchemaInfo);
            this.selectedWhereToPostColKey = addColumnDetails("selectedWhereToPost", "selectedWhereToPost", objectSchemaInfo);
            this.maxColumnIndex = objectSchemaInfo.a();
        }

        /**
         * Overwrites every key in rawDst with the matching key in rawSrc, so a proxy holding
         * rawDst sees new keys in place without being rebuilt; both arguments must be
         * LocalPostDraftColumnInfo or the casts throw ClassCastException.
         */
        @Override
        public final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LocalPostDraftColumnInfo src = (LocalPostDraftColumnInfo) rawSrc;
            final LocalPostDraftColumnInfo dst = (LocalPostDraftColumnInfo) rawDst;
            dst.posterIdColKey = src.posterIdColKey;
            dst.circleIdsListColKey = src.circleIdsListColKey;
            dst.wordsColKey = src.wordsColKey;
            dst.videoPathColKey = src.videoPathColKey;
            dst.videoURLStringColKey = src.videoURLStringColKey;
            dst.videoThumbnailURLStringColKey = src.videoThumbnailURLStringColKey;
            dst.imagePathsListColKey = src.imagePathsListColKey;
            dst.link1ThumbnailPathColKey = src.link1ThumbnailPathColKey;
            dst.link1TitleColKey = src.link1TitleColKey;
            dst.link1URLStringColKey = src.link1URLStringColKey;
            dst.link2ThumbnailPathColKey = src.link2ThumbnailPathColKey;
            dst.link2TitleColKey = src.link2TitleColKey;
            dst.link2URLStringColKey = src.link2URLStringColKey;
            dst.link3ThumbnailPathColKey = src.link3ThumbnailPathColKey;
            dst.link3TitleColKey = src.link3TitleColKey;
            dst.link3URLStringColKey = src.link3URLStringColKey;
            dst.pollQuestionColKey = src.pollQuestionColKey;
            dst.pollOptionTextsListColKey = src.pollOptionTextsListColKey;
            dst.pollAllowMultipleSelectionColKey = src.pollAllowMultipleSelectionColKey;
            dst.pollAnonymousColKey = src.pollAnonymousColKey;
            dst.includedUserIdsListColKey = src.includedUserIdsListColKey;
            dst.invitedUserIdsListColKey = src.invitedUserIdsListColKey;
            dst.languageFilterCodeColKey = src.languageFilterCodeColKey;
            dst.hashtagsListColKey = src.hashtagsListColKey;
            dst.newsIdColKey = src.newsIdColKey;
            dst.shareToWeChatColKey = src.shareToWeChatColKey;
            dst.selectedWhereToPostColKey = src.selectedWhereToPostColKey;
            // maxColumnIndex is copied as well, so builders created after a copy are sized from
            // the same schema as the keys they use.
            dst.maxColumnIndex = src.maxColumnIndex;
        }
    }

    /**
     * Schema this class expects to find in the file, built once when the class loads;
     * createExpectedObjectSchemaInfo lists the column types and flags.
     */
    public static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column keys used by every accessor; set from the thread-local context in
     * realm$injectObjectContext, so a proxy keeps the keys of the schema it was created under.
     */
    public LocalPostDraftColumnInfo columnInfo;
    /**
     * Holds the Realm instance, the backing row and the construction flags; it stays null until
     * realm$injectObjectContext fills it, and every accessor goes through it.
     */
    public ProxyState<UserProfile> proxyState;

    /**
     * Marks construction as finished; from then on the setters skip the default-value branch and
     * write straight to the row after a validity check.
     */
    public LocalPostDraftRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies realm, row, column info and flags from the thread-local object context into this
     * proxy; copyOrUpdate fills that context just before constructing a proxy and clears it
     * afterwards.
     */
    @Override
    public void realm$injectObjectContext() {
        // Returning early when proxyState is already set makes a second call harmless and keeps an
        // existing binding from being replaced by whatever the context holds at that moment.
        if (this.proxyState != null) {
            return;
        }

        // The context is per thread, so the values read here are the ones this same thread stored
        // just before the proxy was constructed.
        BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
        this.columnInfo = (LocalPostDraftColumnInfo) realmObjectContext.columnInfo;

        // A new ProxyState begins under construction, which the setters test before choosing how
        // to write.
        this.proxyState = new ProxyState<>(this);
        this.proxyState.realm = realmObjectContext.realm;
        this.proxyState.row = realmObjectContext.row;
        // acceptDefaultValue decides whether setter calls made during construction are written
        // with the default flag or dropped; copyOrUpdate always passes false.
        this.proxyState.acceptDefaultValue = realmObjectContext.acceptDefaultValue;
        // excludeFields is taken as given; both paths in copyOrUpdate pass an empty list.
        this.proxyState.excludeFields = realmObjectContext.excludeFields;
    }

    /**
     * Reads the primary key column; the schema marks it not required, so the result may be null.
     */
    @SuppressWarnings("cast")
    @Override
    public String getPosterId() {
        // checkIfValid runs before each read, so a closed Realm or a call from another thread
        // fails here before the row is touched.
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.posterIdColKey);
    }

    /**
     * Returns the stored string exactly as written, or null when the column is null; no splitting
     * into separate ids happens here.
     */
    @SuppressWarnings("cast")
    @Override
    public String getCircleIdsList() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.circleIdsListColKey);
    }

    /**
     * Writes take one of two paths: while the proxy is under construction the value goes through
     * the table with the default flag, otherwise it goes straight to the row after a validity
     * check.
     */
    @Override
    public void setCircleIdsList(String circleIdsList) {
        // underConstruction stays true until the constructor calls setConstructionFinished, so any
        // setter call made before that point lands in this branch.
        if (proxyState.underConstruction) {
            // With acceptDefaultValue false, as copyOrUpdate always sets it, construction-time
            // values are dropped so they cannot overwrite data already in the row.
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (circleIdsList == null) {
                // The trailing true marks the write as a default value; a null argument clears the
                // column rather than storing an empty string.
                row.getTable().setNull(columnInfo.circleIdsListColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.circleIdsListColKey, row.getIndex(), circleIdsList, true);
            }
            return;
        }

        // After construction each write is checked first, so a closed or wrong-thread Realm throws
        // before the row changes.
        proxyState.realm.checkIfValid();
        if (circleIdsList == null) {
            // Null is routed to setNull, which the nullable string column accepts, instead of
            // being passed to setString.
            proxyState.row.setNull(columnInfo.circleIdsListColKey);
        } else {
            proxyState.row.setString(columnInfo.circleIdsListColKey, circleIdsList);
        }
    }

    /**
     * Reads the post text column; a null column comes back as null, not as an empty string.
     */
    @SuppressWarnings("cast")
    @Override
    public String getWords() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.wordsColKey);
    }

    /**
     * Stores the post text through the same two paths as setCircleIdsList; null clears the column
     * on either path.
     */
    @Override
    public void setWords(String words) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (words == null) {
                row.getTable().setNull(columnInfo.wordsColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.wordsColKey, row.getIndex(), words, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (words == null) {
            proxyState.row.setNull(columnInfo.wordsColKey);
        } else {
            proxyState.row.setString(columnInfo.wordsColKey, words);
        }
    }

    /**
     * Returns the stored video path string unchanged; nothing here checks that the path points at
     * a file.
     */
    @SuppressWarnings("cast")
    @Override
    public String getVideoPath() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.videoPathColKey);
    }

    /**
     * During construction the write happens only when acceptDefaultValue is set; afterwards it is
     * validated and applied to the row at once.
     */
    @Override
    public void setVideoPath(String videoPath) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (videoPath == null) {
                row.getTable().setNull(columnInfo.videoPathColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.videoPathColKey, row.getIndex(), videoPath, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (videoPath == null) {
            proxyState.row.setNull(columnInfo.videoPathColKey);
        } else {
            proxyState.row.setString(columnInfo.videoPathColKey, videoPath);
        }
    }

    /**
     * Reads the video URL column as plain text; no URL parsing or checking is done here.
     */
    @SuppressWarnings("cast")
    @Override
    public String getVideoURLString() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.videoURLStringColKey);
    }

    /**
     * Accepts any string or null and stores it verbatim, with no format check on either write
     * path.
     */
    @Override
    public void setVideoURLString(String videoURLString) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (videoURLString == null) {
                row.getTable().setNull(columnInfo.videoURLStringColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.videoURLStringColKey, row.getIndex(), videoURLString, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (videoURLString == null) {
            proxyState.row.setNull(columnInfo.videoURLStringColKey);
        } else {
            proxyState.row.setString(columnInfo.videoURLStringColKey, videoURLString);
        }
    }

    /**
     * Reads the video thumbnail URL column, returning null when it was never set or was cleared.
     */
    @SuppressWarnings("cast")
    @Override
    public String getVideoThumbnailURLString() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.videoThumbnailURLStringColKey);
    }

    /**
     * Writes the thumbnail URL; outside construction a closed Realm makes checkIfValid throw
     * before the row is touched.
     */
    @Override
    public void setVideoThumbnailURLString(String videoThumbnailURLString) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (videoThumbnailURLString == null) {
                row.getTable().setNull(columnInfo.videoThumbnailURLStringColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.videoThumbnailURLStringColKey, row.getIndex(), videoThumbnailURLString, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (videoThumbnailURLString == null) {
            proxyState.row.setNull(columnInfo.videoThumbnailURLStringColKey);
        } else {
            proxyState.row.setString(columnInfo.videoThumbnailURLStringColKey, videoThumbnailURLString);
        }
    }

    /**
     * Returns the single string stored in this column; no splitting into separate entries happens
     * here.
     */
    @SuppressWarnings("cast")
    @Override
    public String getImagePathsList() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.imagePathsListColKey);
    }

    /**
     * Replaces the whole stored string in one write; there is no append, so callers pass the
     * complete value each time.
     */
    @Override
    public void setImagePathsList(String imagePathsList) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (imagePathsList == null) {
                row.getTable().setNull(columnInfo.imagePathsListColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.imagePathsListColKey, row.getIndex(), imagePathsList, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (imagePathsList == null) {
            proxyState.row.setNull(columnInfo.imagePathsListColKey);
        } else {
            proxyState.row.setString(columnInfo.imagePathsListColKey, imagePathsList);
        }
    }

    /**
     * The link columns come in three numbered groups of thumbnail path, title and URL string, each
     * a separate nullable string column read the same way.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink1ThumbnailPath() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link1ThumbnailPathColKey);
    }

    /**
     * Sets the first link's thumbnail path; null clears it, and the title and URL of the same link
     * are left as they are.
     */
    @Override
    public void setLink1ThumbnailPath(String link1ThumbnailPath) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link1ThumbnailPath == null) {
                row.getTable().setNull(columnInfo.link1ThumbnailPathColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link1ThumbnailPathColKey, row.getIndex(), link1ThumbnailPath, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link1ThumbnailPath == null) {
            proxyState.row.setNull(columnInfo.link1ThumbnailPathColKey);
        } else {
            proxyState.row.setString(columnInfo.link1ThumbnailPathColKey, link1ThumbnailPath);
        }
    }

    /**
     * Reads the first link's title, or null when the column is null.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink1Title() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link1TitleColKey);
    }

    /**
     * Writes the first link's title through the construction-time or checked path, depending on
     * underConstruction.
     */
    @Override
    public void setLink1Title(String link1Title) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link1Title == null) {
                row.getTable().setNull(columnInfo.link1TitleColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link1TitleColKey, row.getIndex(), link1Title, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link1Title == null) {
            proxyState.row.setNull(columnInfo.link1TitleColKey);
        } else {
            proxyState.row.setString(columnInfo.link1TitleColKey, link1Title);
        }
    }

    /**
     * Reads the first link's URL string exactly as stored.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink1URLString() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link1URLStringColKey);
    }

    /**
     * Writes the first link's URL string; each link column is set on its own, so a group can be
     * partly filled.
     */
    @Override
    public void setLink1URLString(String link1URLString) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link1URLString == null) {
                row.getTable().setNull(columnInfo.link1URLStringColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link1URLStringColKey, row.getIndex(), link1URLString, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link1URLString == null) {
            proxyState.row.setNull(columnInfo.link1URLStringColKey);
        } else {
            proxyState.row.setString(columnInfo.link1URLStringColKey, link1URLString);
        }
    }

    /**
     * Reads the second link's thumbnail path, or null.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink2ThumbnailPath() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link2ThumbnailPathColKey);
    }

    /**
     * Same two-path write as the first link's thumbnail path, aimed at the second group's column
     * key.
     */
    @Override
    public void setLink2ThumbnailPath(String link2ThumbnailPath) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link2ThumbnailPath == null) {
                row.getTable().setNull(columnInfo.link2ThumbnailPathColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link2ThumbnailPathColKey, row.getIndex(), link2ThumbnailPath, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link2ThumbnailPath == null) {
            proxyState.row.setNull(columnInfo.link2ThumbnailPathColKey);
        } else {
            proxyState.row.setString(columnInfo.link2ThumbnailPathColKey, link2ThumbnailPath);
        }
    }

    /**
     * Reads the second link's title from its own column.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink2Title() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link2TitleColKey);
    }

    /**
     * Writes the second link's title; during construction the value is dropped unless
     * acceptDefaultValue is true.
     */
    @Override
    public void setLink2Title(String link2Title) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link2Title == null) {
                row.getTable().setNull(columnInfo.link2TitleColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link2TitleColKey, row.getIndex(), link2Title, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link2Title == null) {
            proxyState.row.setNull(columnInfo.link2TitleColKey);
        } else {
            proxyState.row.setString(columnInfo.link2TitleColKey, link2Title);
        }
    }

    /**
     * Reads the second link's URL string.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink2URLString() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link2URLStringColKey);
    }

    /**
     * Writes the second link's URL string, clearing the column when given null.
     */
    @Override
    public void setLink2URLString(String link2URLString) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link2URLString == null) {
                row.getTable().setNull(columnInfo.link2URLStringColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link2URLStringColKey, row.getIndex(), link2URLString, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link2URLString == null) {
            proxyState.row.setNull(columnInfo.link2URLStringColKey);
        } else {
            proxyState.row.setString(columnInfo.link2URLStringColKey, link2URLString);
        }
    }

    /**
     * Reads the third link's thumbnail path, the last of the three link groups.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink3ThumbnailPath() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link3ThumbnailPathColKey);
    }

    /**
     * Writes the third link's thumbnail path through the same two paths as the other link setters.
     */
    @Override
    public void setLink3ThumbnailPath(String link3ThumbnailPath) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link3ThumbnailPath == null) {
                row.getTable().setNull(columnInfo.link3ThumbnailPathColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link3ThumbnailPathColKey, row.getIndex(), link3ThumbnailPath, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link3ThumbnailPath == null) {
            proxyState.row.setNull(columnInfo.link3ThumbnailPathColKey);
        } else {
            proxyState.row.setString(columnInfo.link3ThumbnailPathColKey, link3ThumbnailPath);
        }
    }

    /**
     * Reads the third link's title.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink3Title() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link3TitleColKey);
    }

    /**
     * Writes the third link's title; outside construction an invalid Realm throws before the
     * write.
     */
    @Override
    public void setLink3Title(String link3Title) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link3Title == null) {
                row.getTable().setNull(columnInfo.link3TitleColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link3TitleColKey, row.getIndex(), link3Title, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link3Title == null) {
            proxyState.row.setNull(columnInfo.link3TitleColKey);
        } else {
            proxyState.row.setString(columnInfo.link3TitleColKey, link3Title);
        }
    }

    /**
     * Reads the third link's URL string.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLink3URLString() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.link3URLStringColKey);
    }

    /**
     * Writes the third link's URL string, with null mapped to setNull on both paths.
     */
    @Override
    public void setLink3URLString(String link3URLString) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (link3URLString == null) {
                row.getTable().setNull(columnInfo.link3URLStringColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.link3URLStringColKey, row.getIndex(), link3URLString, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (link3URLString == null) {
            proxyState.row.setNull(columnInfo.link3URLStringColKey);
        } else {
            proxyState.row.setString(columnInfo.link3URLStringColKey, link3URLString);
        }
    }

    /**
     * Reads the poll question, or null when the draft has no question stored.
     */
    @SuppressWarnings("cast")
    @Override
    public String getPollQuestion() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.pollQuestionColKey);
    }

    /**
     * Writes the poll question; it is independent of the option texts and boolean poll flags, each
     * stored in its own column.
     */
    @Override
    public void setPollQuestion(String pollQuestion) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (pollQuestion == null) {
                row.getTable().setNull(columnInfo.pollQuestionColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.pollQuestionColKey, row.getIndex(), pollQuestion, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (pollQuestion == null) {
            proxyState.row.setNull(columnInfo.pollQuestionColKey);
        } else {
            proxyState.row.setString(columnInfo.pollQuestionColKey, pollQuestion);
        }
    }

    /**
     * Returns the option texts as the one string kept in this column; no splitting into options is
     * done here.
     */
    @SuppressWarnings("cast")
    @Override
    public String getPollOptionTextsList() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.pollOptionTextsListColKey);
    }

    /**
     * Replaces the whole option text string in one write.
     */
    @Override
    public void setPollOptionTextsList(String pollOptionTextsList) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (pollOptionTextsList == null) {
                row.getTable().setNull(columnInfo.pollOptionTextsListColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.pollOptionTextsListColKey, row.getIndex(), pollOptionTextsList, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (pollOptionTextsList == null) {
            proxyState.row.setNull(columnInfo.pollOptionTextsListColKey);
        } else {
            proxyState.row.setString(columnInfo.pollOptionTextsListColKey, pollOptionTextsList);
        }
    }

    /**
     * Boolean columns are required, so the getter returns a primitive and has no null case.
     */
    @Override
    public boolean getPollAllowMultipleSelection() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.pollAllowMultipleSelectionColKey);
    }

    /**
     * No null branch is needed because the column is a required boolean; the construction-time and
     * checked paths are the same as in the string setters.
     */
    @Override
    public void setPollAllowMultipleSelection(boolean pollAllowMultipleSelection) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            // setBoolean with the default flag true mirrors the construction-time string writes.
            row.getTable().setBoolean(columnInfo.pollAllowMultipleSelectionColKey, row.getIndex(), pollAllowMultipleSelection, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.pollAllowMultipleSelectionColKey, pollAllowMultipleSelection);
    }

    /**
     * Reads the required pollAnonymous boolean from the row.
     */
    @Override
    public boolean getPollAnonymous() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.pollAnonymousColKey);
    }

    /**
     * Writes the pollAnonymous flag; during construction it is dropped unless acceptDefaultValue
     * is true.
     */
    @Override
    public void setPollAnonymous(boolean pollAnonymous) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.pollAnonymousColKey, row.getIndex(), pollAnonymous, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.pollAnonymousColKey, pollAnonymous);
    }

    /**
     * Returns the included user ids as the single stored string, or null.
     */
    @SuppressWarnings("cast")
    @Override
    public String getIncludedUserIdsList() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.includedUserIdsListColKey);
    }

    /**
     * Replaces the whole included user id string; null clears the column.
     */
    @Override
    public void setIncludedUserIdsList(String includedUserIdsList) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (includedUserIdsList == null) {
                row.getTable().setNull(columnInfo.includedUserIdsListColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.includedUserIdsListColKey, row.getIndex(), includedUserIdsList, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (includedUserIdsList == null) {
            proxyState.row.setNull(columnInfo.includedUserIdsListColKey);
        } else {
            proxyState.row.setString(columnInfo.includedUserIdsListColKey, includedUserIdsList);
        }
    }

    /**
     * Returns the invited user ids as the single stored string, or null.
     */
    @SuppressWarnings("cast")
    @Override
    public String getInvitedUserIdsList() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.invitedUserIdsListColKey);
    }

    /**
     * Replaces the whole invited user id string through the same two write paths.
     */
    @Override
    public void setInvitedUserIdsList(String invitedUserIdsList) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (invitedUserIdsList == null) {
                row.getTable().setNull(columnInfo.invitedUserIdsListColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.invitedUserIdsListColKey, row.getIndex(), invitedUserIdsList, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (invitedUserIdsList == null) {
            proxyState.row.setNull(columnInfo.invitedUserIdsListColKey);
        } else {
            proxyState.row.setString(columnInfo.invitedUserIdsListColKey, invitedUserIdsList);
        }
    }

    /**
     * Reads the language filter code string exactly as stored; no check against known codes
     * happens here.
     */
    @SuppressWarnings("cast")
    @Override
    public String getLanguageFilterCode() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.languageFilterCodeColKey);
    }

    /**
     * Stores the language filter code verbatim, or clears it when given null.
     */
    @Override
    public void setLanguageFilterCode(String languageFilterCode) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (languageFilterCode == null) {
                row.getTable().setNull(columnInfo.languageFilterCodeColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.languageFilterCodeColKey, row.getIndex(), languageFilterCode, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (languageFilterCode == null) {
            proxyState.row.setNull(columnInfo.languageFilterCodeColKey);
        } else {
            proxyState.row.setString(columnInfo.languageFilterCodeColKey, languageFilterCode);
        }
    }

    /**
     * Returns the hashtags as the single stored string; no parsing is done here.
     */
    @SuppressWarnings("cast")
    @Override
    public String getHashtagsList() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.hashtagsListColKey);
    }

    /**
     * Replaces the whole hashtag string in one write.
     */
    @Override
    public void setHashtagsList(String hashtagsList) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (hashtagsList == null) {
                row.getTable().setNull(columnInfo.hashtagsListColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.hashtagsListColKey, row.getIndex(), hashtagsList, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (hashtagsList == null) {
            proxyState.row.setNull(columnInfo.hashtagsListColKey);
        } else {
            proxyState.row.setString(columnInfo.hashtagsListColKey, hashtagsList);
        }
    }

    /**
     * Reads the newsId string, null when the draft carries none.
     */
    @SuppressWarnings("cast")
    @Override
    public String getNewsId() {
        proxyState.realm.checkIfValid();
        return (java.lang.String) proxyState.row.getString(columnInfo.newsIdColKey);
    }

    /**
     * Writes newsId; this is a plain string column, not the primary key, so changing it does not
     * change which row equals compares.
     */
    @Override
    public void setNewsId(String newsId) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            if (newsId == null) {
                row.getTable().setNull(columnInfo.newsIdColKey, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.newsIdColKey, row.getIndex(), newsId, true);
            }
            return;
        }

        proxyState.realm.checkIfValid();
        if (newsId == null) {
            proxyState.row.setNull(columnInfo.newsIdColKey);
        } else {
            proxyState.row.setString(columnInfo.newsIdColKey, newsId);
        }
    }

    /**
     * Reads the required shareToWeChat boolean.
     */
    @Override
    public boolean getShareToWeChat() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.shareToWeChatColKey);
    }

    /**
     * Writes the shareToWeChat flag through the construction-time or checked path.
     */
    @Override
    public void setShareToWeChat(boolean shareToWeChat) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.shareToWeChatColKey, row.getIndex(), shareToWeChat, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.shareToWeChatColKey, shareToWeChat);
    }

    /**
     * Reads the required selectedWhereToPost boolean, the last column in schema order.
     */
    @Override
    public boolean getSelectedWhereToPost() {
        proxyState.realm.checkIfValid();
        return (boolean) proxyState.row.getBoolean(columnInfo.selectedWhereToPostColKey);
    }

    /**
     * Writes the selectedWhereToPost flag; like the other boolean setters it has no null case.
     */
    @Override
    public void setSelectedWhereToPost(boolean selectedWhereToPost) {
        if (proxyState.underConstruction) {
            if (!proxyState.acceptDefaultValue) {
                return;
            }
            final Row row = proxyState.row;
            row.getTable().setBoolean(columnInfo.selectedWhereToPostColKey, row.getIndex(), selectedWhereToPost, true);
            return;
        }

        proxyState.realm.checkIfValid();
        proxyState.row.setBoolean(columnInfo.selectedWhereToPostColKey, selectedWhereToPost);
    }

    /**
     * Describes the table this proxy needs: 27 persisted properties and no computed ones, added in
     * the same order as the column info fields; the three booleans after each type are primary
     * key, indexed and required.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocalPostDraft", 27, 0);
        // posterId is the only primary key and the only indexed column, and it is not required, so
        // a null key is allowed; copyOrUpdate covers that case with findFirstNull.
        builder.addPersistedProperty("posterId", RealmFieldType.STRING, true, true, false);
        // Every string column besides the key is neither indexed nor required, so each accepts
        // null.
        builder.addPersistedProperty("circleIdsList", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("words", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("videoPath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("videoURLString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("videoThumbnailURLString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("imagePathsList", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link1ThumbnailPath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link1Title", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link1URLString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link2ThumbnailPath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link2Title", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link2URLString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link3ThumbnailPath", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link3Title", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("link3URLString", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("pollQuestion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("pollOptionTextsList", RealmFieldType.STRING, false, false, false);
        // The four boolean columns are required, which matches the primitive boolean getters and
        // setters.
        builder.addPersistedProperty("pollAllowMultipleSelection", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("pollAnonymous", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("includedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("invitedUserIdsList", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("languageFilterCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("hashtagsList", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("newsId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("shareToWeChat", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("selectedWhereToPost", RealmFieldType.BOOLEAN, false, false, true);
        // The built schema is what expectedObjectSchemaInfo holds for the whole class.
        return builder.build();
    }

    /**
     * Resolves column keys against schemaInfo; the result is the kind of columnInfo that
     * copyOrUpdate expects as its second argument.
     */
    public static LocalPostDraftColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocalPostDraftColumnInfo(schemaInfo);
    }

    /**
     * Returns a managed proxy for object: the object itself if it already lives in this Realm
     * file, a proxy already in cache, an existing row updated from object when update is set and
     * the posterId matches, or a newly created row otherwise. cache maps source objects to proxies
     * during one copy run, so each source is written once.
     */
    @SuppressWarnings("cast")
    public static UserProfile copyOrUpdate(Realm realm, LocalPostDraftColumnInfo columnInfo, UserProfile object, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Managed objects are checked before copying: one from a Realm on another thread is
        // rejected, and one from a Realm with the same file path is already stored here.
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy objectProxy = (RealmObjectProxy) object;
            BaseRealm otherRealm = objectProxy.realmGet$proxyState().realm;
            if (otherRealm != null) {
                // Realm instances are bound to the thread that opened them, so a mismatch throws
                // IllegalArgumentException before anything is written.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same path means same file, so the object is returned unchanged; a managed object
                // from a different file falls through and is copied like an unmanaged one.
                if (otherRealm.getConfiguration().getPath().equals(realm.getConfiguration().getPath())) {
                    return object;
                }
            }
        }
        // This thread-local context is how the proxy constructor below receives its realm, row and
        // column info.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();

        // A hit means this source was already copied earlier in the same run, so its proxy is
        // reused instead of writing a second row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (UserProfile) cachedRealmObject;
        }

        UserProfile realmObject = null;
        // canUpdate starts as the caller's update flag and is turned off when no existing row has
        // the same primary key, which sends the call to the create path.
        boolean canUpdate = update;
        if (canUpdate) {
            Table table = realm.schema.getTable(UserProfile.class);
            long pkColumnKey = columnInfo.posterIdColKey;
            long colKey;
            // Example: posterId "p1" is searched with findFirstString, while a null posterId is
            // searched with findFirstNull because the key column is nullable.
            String value = object.getPosterId();
            if (value == null) {
                colKey = table.findFirstNull(pkColumnKey);
            } else {
                colKey = table.findFirstString(pkColumnKey, value);
            }
            // -1 means no object with this primary key exists yet
            if (colKey == -1L) {
                canUpdate = false;
            } else {
                // The proxy is bound to the found row here, before any values are written, so the
                // caller receives a proxy for the row the builder updates below.
                try {
                    UncheckedRow row = table.getUncheckedRow(colKey);
                    List<String> excludeFields = Collections.<String>emptyList();
                    objectContext.realm = realm;
                    objectContext.row = row;
                    objectContext.columnInfo = columnInfo;
                    // acceptDefaultValue false keeps construction-time setter calls from
                    // overwriting the stored row.
                    objectContext.acceptDefaultValue = false;
                    objectContext.excludeFields = excludeFields;
                    realmObject = new LocalPostDraftRealmProxy();
                    // Caching before the write lets a later encounter of the same source object
                    // return this proxy directly.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    // Clearing in finally empties the thread-local context even when construction
                    // throws, so a later proxy on this thread cannot pick up this row.
                    objectContext.clear();
                }
            }
        }

        // Update path: all 27 columns are read from the source and handed to the builder,
        // including posterId with the value that found the row; null strings are passed on as they
        // are.
        if (canUpdate) {
            Table table = realm.schema.getTable(UserProfile.class);
            // maxColumnIndex sizes the builder, and the caller's flags are passed to it unchanged.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);
            builder.addString(columnInfo.posterIdColKey, object.getPosterId());
            builder.addString(columnInfo.circleIdsListColKey, object.getCircleIdsList());
            builder.addString(columnInfo.wordsColKey, object.getWords());
            builder.addString(columnInfo.videoPathColKey, object.getVideoPath());
            builder.addString(columnInfo.videoURLStringColKey, object.getVideoURLString());
            builder.addString(columnInfo.videoThumbnailURLStringColKey, object.getVideoThumbnailURLString());
            builder.addString(columnInfo.imagePathsListColKey, object.getImagePathsList());
            builder.addString(columnInfo.link1ThumbnailPathColKey, object.getLink1ThumbnailPath());
            builder.addString(columnInfo.link1TitleColKey, object.getLink1Title());
            builder.addString(columnInfo.link1URLStringColKey, object.getLink1URLString());
            builder.addString(columnInfo.link2ThumbnailPathColKey, object.getLink2ThumbnailPath());
            builder.addString(columnInfo.link2TitleColKey, object.getLink2Title());
            builder.addString(columnInfo.link2URLStringColKey, object.getLink2URLString());
            builder.addString(columnInfo.link3ThumbnailPathColKey, object.getLink3ThumbnailPath());
            builder.addString(columnInfo.link3TitleColKey, object.getLink3Title());
            builder.addString(columnInfo.link3URLStringColKey, object.getLink3URLString());
            builder.addString(columnInfo.pollQuestionColKey, object.getPollQuestion());
            builder.addString(columnInfo.pollOptionTextsListColKey, object.getPollOptionTextsList());
            builder.addBoolean(columnInfo.pollAllowMultipleSelectionColKey, object.getPollAllowMultipleSelection());
            builder.addBoolean(columnInfo.pollAnonymousColKey, object.getPollAnonymous());
            builder.addString(columnInfo.includedUserIdsListColKey, object.getIncludedUserIdsList());
            builder.addString(columnInfo.invitedUserIdsListColKey, object.getInvitedUserIdsList());
            builder.addString(columnInfo.languageFilterCodeColKey, object.getLanguageFilterCode());
            builder.addString(columnInfo.hashtagsListColKey, object.getHashtagsList());
            builder.addString(columnInfo.newsIdColKey, object.getNewsId());
            builder.addBoolean(columnInfo.shareToWeChatColKey, object.getShareToWeChat());
            builder.addBoolean(columnInfo.selectedWhereToPostColKey, object.getSelectedWhereToPost());
            // updateExistingObject applies the collected values to the stored object; the proxy
            // returned was bound to that row above.
            builder.updateExistingObject();
            return realmObject;
        } else {
            // A cache hit here returns the earlier proxy instead of creating a second row for the
            // same source.
            RealmObjectProxy cachedRealmObjectx = cache.get(object);
            if (cachedRealmObjectx != null) {
                return (UserProfile) cachedRealmObjectx;
            }

            Table table = realm.schema.getTable(UserProfile.class);
            // Create path: the builder collects all 27 column values, passing string nulls through
            // and taking booleans from the primitive getters.
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndex, flags);

            // Add all non-"object reference" fields
            builder.addString(columnInfo.posterIdColKey, object.getPosterId());
            builder.addString(columnInfo.circleIdsListColKey, object.getCircleIdsList());
            builder.addString(columnInfo.wordsColKey, object.getWords());
            builder.addString(columnInfo.videoPathColKey, object.getVideoPath());
            builder.addString(columnInfo.videoURLStringColKey, object.getVideoURLString());
            builder.addString(columnInfo.videoThumbnailURLStringColKey, object.getVideoThumbnailURLString());
            builder.addString(columnInfo.imagePathsListColKey, object.getImagePathsList());
            builder.addString(columnInfo.link1ThumbnailPathColKey, object.getLink1ThumbnailPath());
            builder.addString(columnInfo.link1TitleColKey, object.getLink1Title());
            builder.addString(columnInfo.link1URLStringColKey, object.getLink1URLString());
            builder.addString(columnInfo.link2ThumbnailPathColKey, object.getLink2ThumbnailPath());
            builder.addString(columnInfo.link2TitleColKey, object.getLink2Title());
            builder.addString(columnInfo.link2URLStringColKey, object.getLink2URLString());
            builder.addString(columnInfo.link3ThumbnailPathColKey, object.getLink3ThumbnailPath());
            builder.addString(columnInfo.link3TitleColKey, object.getLink3Title());
            builder.addString(columnInfo.link3URLStringColKey, object.getLink3URLString());
            builder.addString(columnInfo.pollQuestionColKey, object.getPollQuestion());
            builder.addString(columnInfo.pollOptionTextsListColKey, object.getPollOptionTextsList());
            builder.addBoolean(columnInfo.pollAllowMultipleSelectionColKey, object.getPollAllowMultipleSelection());
            builder.addBoolean(columnInfo.pollAnonymousColKey, object.getPollAnonymous());
            builder.addString(columnInfo.includedUserIdsListColKey, object.getIncludedUserIdsList());
            builder.addString(columnInfo.invitedUserIdsListColKey, object.getInvitedUserIdsList());
            builder.addString(columnInfo.languageFilterCodeColKey, object.getLanguageFilterCode());
            builder.addString(columnInfo.hashtagsListColKey, object.getHashtagsList());
            builder.addString(columnInfo.newsIdColKey, object.getNewsId());
            builder.addBoolean(columnInfo.shareToWeChatColKey, object.getShareToWeChat());
            builder.addBoolean(columnInfo.selectedWhereToPostColKey, object.getSelectedWhereToPost());

            // createNewObject inserts a new row built from the collected values; Realm rejects it
            // when another row already has the same primary key.
            UncheckedRow row = builder.createNewObject();
            BaseRealm.RealmObjectContext realmObjectContext = BaseRealm.objectContext.get();
            RealmSchema schema = realm.getSchema();
            // The new proxy takes its keys from the schema's column info for UserProfile, not from
            // the columnInfo argument used on the update path.
            schema.checkIndices();
            ColumnInfo columnInfoFromDB = schema.columnIndices.getColumnInfo(UserProfile.class);
            List<String> excludeFields = Collections.<String>emptyList();
            realmObjectContext.realm = realm;
            realmObjectContext.row = row;
            realmObjectContext.columnInfo = columnInfoFromDB;
            // As on the update path, construction-time setter calls are dropped so they cannot
            // overwrite the values just written.
            realmObjectContext.acceptDefaultValue = false;
            realmObjectContext.excludeFields = excludeFields;
            realmObject = new LocalPostDraftRealmProxy();
            // Cleared right after construction so these thread-local values do not reach the next
            // proxy built on this thread.
            realmObjectContext.clear();
            // Cached so later references to the same source object in this run resolve to this
            // row.
            cache.put(object, (RealmObjectProxy) realmObject);
            return realmObject;
        }
    }

    /**
     * Builds a one-line dump such as LocalPostDraft =
     * proxy[{posterId:p1},{circleIdsList:null},...] covering all 27 columns in schema order; it
     * reads through the getters, so each read runs their validity check.
     */
    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // A proxy whose row was deleted or whose Realm was closed returns fixed text here instead
        // of letting the getters throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        StringBuilder stringBuilder = new StringBuilder("LocalPostDraft = proxy[");
        stringBuilder.append("{posterId:");
        // Each string getter is called twice, once for the null test and once for the value; a
        // null column prints as the word null.
        stringBuilder.append(getPosterId() != null ? getPosterId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{circleIdsList:");
        stringBuilder.append(getCircleIdsList() != null ? getCircleIdsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{words:");
        stringBuilder.append(getWords() != null ? getWords() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoPath:");
        stringBuilder.append(getVideoPath() != null ? getVideoPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoURLString:");
        stringBuilder.append(getVideoURLString() != null ? getVideoURLString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{videoThumbnailURLString:");
        stringBuilder.append(getVideoThumbnailURLString() != null ? getVideoThumbnailURLString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{imagePathsList:");
        stringBuilder.append(getImagePathsList() != null ? getImagePathsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link1ThumbnailPath:");
        stringBuilder.append(getLink1ThumbnailPath() != null ? getLink1ThumbnailPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link1Title:");
        stringBuilder.append(getLink1Title() != null ? getLink1Title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link1URLString:");
        stringBuilder.append(getLink1URLString() != null ? getLink1URLString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link2ThumbnailPath:");
        stringBuilder.append(getLink2ThumbnailPath() != null ? getLink2ThumbnailPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link2Title:");
        stringBuilder.append(getLink2Title() != null ? getLink2Title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link2URLString:");
        stringBuilder.append(getLink2URLString() != null ? getLink2URLString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link3ThumbnailPath:");
        stringBuilder.append(getLink3ThumbnailPath() != null ? getLink3ThumbnailPath() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link3Title:");
        stringBuilder.append(getLink3Title() != null ? getLink3Title() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{link3URLString:");
        stringBuilder.append(getLink3URLString() != null ? getLink3URLString() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pollQuestion:");
        stringBuilder.append(getPollQuestion() != null ? getPollQuestion() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pollOptionTextsList:");
        stringBuilder.append(getPollOptionTextsList() != null ? getPollOptionTextsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pollAllowMultipleSelection:");
        // Booleans are appended directly since required columns cannot be null, so they print as
        // true or false.
        stringBuilder.append(getPollAllowMultipleSelection());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{pollAnonymous:");
        stringBuilder.append(getPollAnonymous());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{includedUserIdsList:");
        stringBuilder.append(getIncludedUserIdsList() != null ? getIncludedUserIdsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{invitedUserIdsList:");
        stringBuilder.append(getInvitedUserIdsList() != null ? getInvitedUserIdsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{languageFilterCode:");
        stringBuilder.append(getLanguageFilterCode() != null ? getLanguageFilterCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hashtagsList:");
        stringBuilder.append(getHashtagsList() != null ? getHashtagsList() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{newsId:");
        stringBuilder.append(getNewsId() != null ? getNewsId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{shareToWeChat:");
        stringBuilder.append(getShareToWeChat());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedWhereToPost:");
        stringBuilder.append(getSelectedWhereToPost());
        stringBuilder.append("}");
        // The bracket closes the list; commas are added only between entries, so none follows the
        // last field.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Exposes this proxy's state to Realm code; copyOrUpdate reads the realm from it to decide
     * whether an object already lives in the target file.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three values that equals compares, file path, table name and row index, so
     * equal proxies always hash alike; field contents play no part.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.realm.getConfiguration().getPath();
        String tableName = proxyState.row.getTable().getName();
        long rowIndex = proxyState.row.getIndex();

        // Standard 17 and 31 combine: if both strings hashed to 0 and the row index were 5, the
        // result would be 31*(31*17+0)+0+5 = 16342.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into 32 bits: index 2^32+1 gives (2^32+1) ^ 1 = 2^32, whose int
        // cast is 0, so it hashes like index 0.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal when they point at the same row of the same table in the same Realm
     * file, whatever their field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class check rejects subclasses and plain UserProfile objects, so equals stays
        // symmetric with their own equals.
        if (o == null || LocalPostDraftRealmProxy.class != o.getClass()) {
            return false;
        }
        LocalPostDraftRealmProxy other = (LocalPostDraftRealmProxy) o;

        String path = proxyState.realm.getConfiguration().getPath();
        String otherPath = other.proxyState.realm.getConfiguration().getPath();
        // Null-safe comparison: two null paths count as equal, while one null and one set path
        // count as different.
        if (path != null ? !path.equals(otherPath) : otherPath != null) {
            return false;
        }

        String tableName = proxyState.row.getTable().getName();
        String otherTableName = other.proxyState.row.getTable().getName();
        // Table names are compared the same null-safe way, after the file paths already match.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) {
            return false;
        }

        // The row index decides last, once file and table match.
        return proxyState.row.getIndex() == other.proxyState.row.getIndex();
    }
}
