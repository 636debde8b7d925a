/*
 * Runs the store detail screen as a standalone JavaFX window: start gives a new model the stage
 * and English as the language, builds StoreDetail from that model, puts its root in a scene, then
 * sets the title and icon before showing it.
 */
package com.briverio.esalesanalyst.module.onlinestore.detail;

import com.briverio.esalesanalyst.helper.Func;
import com.briverio.esalesanalyst.helper.Model;
import com.briverio.esalesanalyst.helper.ModelImpl;

import javafx.application.Application;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class App extends Application {

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage stage) throws Exception {
		Func fn = new Func();
		Model model = new ModelImpl();
		model.setStage(stage);
		model.setLanguageName("English");
		StoreDetail storeDetail = new StoreDetail(model);
		Scene scene = new Scene(storeDetail.getView());
		stage.setScene(scene);
		stage.setTitle("eSales Analyst");
		stage.getIcons().add(fn.getImage("res/image/pos.png"));
		stage.show();
	}

}
