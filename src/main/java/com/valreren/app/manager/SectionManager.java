package com.valreren.app.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.valreren.app.R;
import com.valreren.app.activity.AllEventsActivity;
import com.valreren.app.activity.GroupInCategoriesActivity;
import com.valreren.app.activity.HomeActivity;
import com.valreren.app.activity.MyEventsActivity;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.model.Section;
import com.valreren.app.repository.SectionRepository;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the section list the app shows. It mixes sections stored for the current event with
 * sections made in code (events lists, messages, notifications, account, dev settings). Sections
 * made in code have ids and types fixed here.
 */
public class SectionManager extends BaseManager {


    SectionRepository sectionRepository;

    public SectionManager(Context context, SectionRepository sectionRepository) {
        super(context);
        this.sectionRepository = sectionRepository;
    }

    /**
     * Unlike getAllSections, this reads the current event's id with no null check, so it throws
     * when no event is selected.
     */
    public List<Section> getAllDashBoardSections() {
        ArrayList<Section> ret = new ArrayList<>();
        ret.addAll(sectionRepository.getAll(this.valrerenContext.getCurrentAppEvent().id));
        ret.addAll(this.getFakeSections());
        return ret;
    }

    public Section getAllEventsSection() {
        return new Section(){
            {
                this.id = "all_events";
                this.appEventId = null;
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.all_events);
                this.isPublic = true;
                this.type = "all_events";
                this.icon = "icon_type_all_events";
                this.sectionGroup = "global";
                // Positions 1001xx sort the multi-event sections in a fixed order: my events
                // 100100, all events 100101, messages 100102. Notifications is 100205 and dev
                // settings 200000, so they sort after them.
                this.position = 100101;
                this.icon_colored = true;
                this.showDetail = false;
            }
        };
    }

    /**
     * Order of the list: stored sections, then the dev section, then the multi-event sections. In
     * debug mode the dev section is added a second time below, because getFakeSections already
     * adds it.
     */
    public List<Section> getAllSections() {
        ArrayList<Section> ret = new ArrayList<>();
        // With no current event, only the sections made in code are returned.
        if (this.valrerenContext.getCurrentAppEvent() != null) {
            ret.addAll(sectionRepository.getAll(this.valrerenContext.getCurrentAppEvent().id));
        }
        ret.addAll(this.getFakeSections());
        if (this.valrerenContext.isMultiEvent()) {
            ret.addAll(this.getMultieventFakeSections());
        }
        if (this.valrerenContext.isDebugMode()) {
            ret.add(getDevSection());
        }
        return ret;
    }

    public Section getDevSection() {
        return new Section(){
            {
                this.id = "dev_settings";
                this.appEventId = null;
                this.name = "dev settings";
                this.isPublic = true;
                this.type = "dev_settings";
                this.icon = "icon_type_dev_settings";
                this.sectionGroup = "global";
                this.position = 200000;
                this.icon_colored = true;
                this.showDetail = false;
            }
        };
    }

    /**
     * Returns only the dev section, and only in debug mode. Otherwise the list is empty.
     */
    public Collection<? extends Section> getFakeSections() {
        ArrayList<Section> ret = new ArrayList<>();
        if (this.valrerenContext.isDebugMode()) {
            ret.add(getDevSection());
        }
        return ret;
    }

    public Section getGlobalNotificationsSection() {
        return new Section(){
            {
                this.id = "global_notification";
                this.appEventId = null;
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.notifications);
                this.isPublic = true;
                this.type = "global_notifications";
                this.icon = "icon_type_global_notifications";
                this.sectionGroup = "global";
                this.position = 100205;
                this.icon_colored = true;
                this.showDetail = false;
            }
        };
    }

    public Section getLoginSection() {
        return new Section(){
            {
                this.id = "login";
                // Login, my account and register leave appEventId and icon_colored at the Section
                // defaults. Their group is "global" only in multi-event mode, and null otherwise.
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.login);
                this.isPublic = true;
                this.type = "login";
                this.icon = "icon_type_login";
                this.sectionGroup = SectionManager.this.valrerenContext.isMultiEvent() ? "global" : null;
                this.position = 100200;
                this.showDetail = false;
            }
        };
    }

    /**
     * Private messages are listed only in multi-event mode, when the app allows messages and the
     * user is logged in. The other three sections are always added.
     */
    public Collection<? extends Section> getMultieventFakeSections() {
        ArrayList<Section> ret = new ArrayList<>();
        ret.add(getMyEventsSection());
        ret.add(getAllEventsSection());
        if (this.valrerenContext.isMultiEvent() && this.valrerenContext.getApp().allowMessages && this.valrerenContext.getUserManager().getUser().getLogged()) {
            ret.add(getPrivateMessagesSection());
        }
        ret.add(getGlobalNotificationsSection());
        return ret;
    }

    public Section getMyAccountSection() {
        return new Section(){
            {
                this.id = "my_account";
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.my_account);
                this.isPublic = true;
                this.type = "my_account";
                this.icon = "icon_type_my_account";
                this.sectionGroup = SectionManager.this.valrerenContext.isMultiEvent() ? "global" : null;
                // Same position as the login section, 100200, so the order between these two comes
                // from the sort, not from the position.
                this.position = 100200;
                this.showDetail = false;
            }
        };
    }

    public Section getMyEventsSection() {
        return new Section(){
            {
                this.id = "my_events";
                this.appEventId = null;
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.my_events);
                this.isPublic = true;
                this.type = "my_events";
                this.icon = "icon_type_my_events";
                this.sectionGroup = "global";
                this.position = 100100;
                this.icon_colored = true;
                this.showDetail = false;
            }
        };
    }


    /**
     * Badge count for a section. Both notification types read the same unread counter. Any type
     * not listed here gives 0. Throws if section.type is null.
     */
    public int getNbItemsPending(Section section, AppEvent appEvent) {
        if (section.type.equals("surveys")) {
            return valrerenContext.getSurveyManager().getNbSurveyNotSent(appEvent);
        } else if (section.type.equals("notifications")) {
            return valrerenContext.getNotificationManager().getNotificationsNotReadNb();
        }
        else if (section.type.equals("global_notifications")) {
            return valrerenContext.getNotificationManager().getNotificationsNotReadNb();
        }
        else if (section.type.equals("messages")) {
            return valrerenContext.getMessageThreadManager().getMessagesNotReadNb();
        }
        else if (section.type.equals("comments_wall")) {
            return valrerenContext.getNbUnReadComments();
        }
        return 0;
    }

    public Section getPrivateMessagesSection() {
        return new Section(){
            {
                this.id = "private_messages";
                this.appEventId = null;
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.messages);
                this.isPublic = true;
                this.type = "messages";
                this.icon = "icon_type_messages";
                this.sectionGroup = "global";
                this.position = 100102;
                this.icon_colored = true;
                this.showDetail = false;
            }
        };
    }

    public Section getRegisterSection() {
        return new Section(){
            {
                this.id = "register";
                this.name = SectionManager.this.valrerenContext.getContext().getString(R.string.register);
                this.isPublic = true;
                this.type = "register";
                this.icon = "icon_type_register";
                this.sectionGroup = SectionManager.this.valrerenContext.isMultiEvent() ? "global" : null;
                this.position = 100201;
                this.showDetail = false;
            }
        };
    }

    /**
     * "default" gives the current event's name, and any other header gives the app title. Both
     * read the ValrerenContext singleton rather than the context field.
     */
    public String getSectionHeaderTitle(String header) {
        if (header.equals("default")) {
            return ValrerenContext.getInstance().getCurrentAppEvent().name;
        } else {
            return ValrerenContext.getInstance().getApp().title;
        }
    }

    public String getTitleByType(String type) {
        // Needs a current event. Returns null when the event has no section of this type.
        Section section = sectionRepository.findOneByType(type, valrerenContext.getCurrentAppEvent().id);
        if (section != null) {
            return section.name;
        }
        else {
            return null;
        }
    }

    /**
     * Does nothing when context or section is null. When the section type has no activity, it
     * shows a debug message instead of starting one.
     */
    public void startActivitySection(Context context, Section section) {
        if (context != null && section != null) {
            // A section that is not public belongs to the logged-in user: without one, log in first.
            if (!section.isPublic && !valrerenContext.getUserManager().getUser().getLogged()) {
                section = getLoginSection();
            }
            Class<?> activity = section.getActivityByType();
            if (activity != null) {
                Intent intent;
                // groupInCategories is a Boolean, so the null check stops a null value from being
                // unboxed.
                if (section.groupInCategories != null && section.groupInCategories) {
                    intent = new Intent(context, GroupInCategoriesActivity.class);
                }
                else {
                    intent = new Intent(context, activity);
                }
                intent.putExtra("section_type", section.type);
                intent.putExtra("section_id", section.id);
                intent.putExtra("com.valreren.app.activity.base.ValrerenDrawerActivity,ACTIVE_DRAWER", true);
                // CLEAR_TOP brings back an existing instance of the target if one is on the stack,
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


                // Tag and day filters are cleared before the new section opens, so it does not
                // start out filtered.
                valrerenContext.getTagManager().cleanTags();
                valrerenContext.getTagManager().cleanDays();

                context.startActivity(intent);
                // Home and the two events lists stay open under the new section; any other caller
                // is closed. The cast assumes that caller is an Activity, and throws otherwise.
                if (!(context instanceof HomeActivity) && !(context instanceof MyEventsActivity) && !(context instanceof AllEventsActivity)) {
                    ((Activity) context).finish();
                }
            } else {
                Tools.debugMessage(context, section.type + " no disponible");
            }
        }
    }
}
