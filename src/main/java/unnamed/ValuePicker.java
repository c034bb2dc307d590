package unnamed;

import com.ixledor.gta.app.states.StateValuePicker;
import com.rennonex.app.mvc.states.StateMachine;

public class ValuePicker {
	
	public static ValuePickerBuilder newBuilder(){
		return new ValuePickerBuilder();
	}

	/**
	 * Builds the options of a value picker state.
	 */
	static public class ValuePickerBuilder {
		
		/**
		 * One PickerData per builder. Each pickValue call replaces its callback, so a second pick
		 * on the same builder takes over the first one's results.
		 */
		StateValuePicker.PickerData options;
		
		public ValuePickerBuilder() {
			options = new StateValuePicker.PickerData();
		}

		public ValuePickerBuilder setTitle(String title) {		
			options.title = title;			
			return this;
		}

		public ValuePickerBuilder setMessage(String message) {		
			options.subtitle = message;			
			return this;
		}
		
		
		public ValuePickerBuilder setItems(final Object [] values) {
						
			// The array is stored as given, so later changes to it show in the picker.
			options.values = values;
			
			return this;
		}
		
			
		/**
		 * Pick index and value from a list of displayed items.
		 * A missing result or a negative index fails the task as cancelled.
		 * 
		 * @param stateMachine	state machine the value picker state is pushed on
		 */
		public ResultTask<ValuePair<Integer,Object>> pickValue(final StateMachine stateMachine) {

			ResultTask<ValuePair<Integer, Object>> onValueSubscription = new ResultTask<ValuePair<Integer, Object>>() {
				
				@Override
				public void process(Object resume) {
					// The callback is installed before the state is pushed, so the state already
					// has it when it opens.
					options.callback = new ValueConsumer<ValuePair<Integer,Object>>() {
						
						@Override
						public void accept(ValuePair<Integer, Object> result) {
							// Index 0 is a valid pick. A null result or a negative index fails the
							// task as cancelled.
							if(result != null && result.first.intValue() >= 0) {
								onSuccess(result);
							} else {
								fail(result, "pick cancelled");
							}
						}
					};
					
					stateMachine.pushState(LobbyNavigator.StateKeys.VALUE_PICKER, options);

				}
			};
			return onValueSubscription;
		}

	}
}
