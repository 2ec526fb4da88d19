package com.valreren.app.api;

import com.valreren.app.api.exception.ApiException;
import com.valreren.app.api.listener.ApiTaskListener;
import com.valreren.app.model.App;
import com.valreren.app.repository.AppRepository;

import java.io.IOException;

/**
 * Task 42: the app behind a container code typed by the user. Loads its private configuration by
 * code, then its public one, and stores the App marked data_from_code. The data is the App.
 */
public class AppContainerDataTask extends ApiAppConfigTask {

    private final String code;

    public AppContainerDataTask(ApiTaskListener listener, String code) {
        super(listener);
        this.code = code;
    }

    @Override
    protected Integer getAction() {
        return 42;
    }

    @Override
    protected Object doAction() throws ApiException, IOException {
        AppPrivateConfigTask.loadPrivateConfig(valrerenContext, valrerenContext.getConfigString("com.valreren.app.CONFIG_API_URL"), "app-container-code", code);
        App app = new App();
        app.populateFromParser(fetchAppConfig());
        app.data_from_code = true;
        AppRepository repository = valrerenContext.getDatabaseManager().getAppRepository();
        App stored = repository.findOneById(app.id);
        if (stored == null) {
            repository.create(app);
        } else {
            app.downloaded_by_code = stored.downloaded_by_code;
            repository.update(app);
        }
        return app;
    }
}
