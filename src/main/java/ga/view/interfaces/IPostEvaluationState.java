package ga.view.interfaces;

import com.jme3.app.state.AppState;

import ga.view.appstate.menu.IMenuListenerParent;

/**
 * The state an application moves on to when the evaluation ends; its menu listener must be set
 * before it is initialized.
 */
public interface IPostEvaluationState extends AppState, IMenuListenerParent {
}
