/*
 * Maps a controller to the view-state node that holds it in its screen's tree and lists the views
 * at that node. findSiblings chains findContainer and collectNodes, and each step yields null or
 * an empty list when a lookup fails.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class NodeTraversal {
	
	/**
	 * The root and all its descendants (list items sit under their list presenter) are searched,
	 * matched by identity. Returns the root itself when the controller is the root's view.
	 */
	public static ViewStateNode findContainer(ControllerFacade controller){
		
		if( !(controller instanceof ScreenHolder)){
			return null;
		}
		
		StateBase screen = ((ScreenHolder)controller).getScreen();
		if( null == screen){
			return null;
		}
		
		ViewStateContainer rootNode = screen.openGeneralTerms();
		if( null == rootNode ){
			return null;
		}
		if( rootNode.getView() == controller){
			return rootNode;
		}else{
			// The first matching node in getDescendants order wins; nodes that are not
			// ViewStateNode are skipped.
			for(StateNode node: (List<StateNode>) rootNode.getDescendants()){
				if( !(node instanceof ViewStateNode)) continue;
				ViewStateNode vn  = (ViewStateNode)node;			
				
				ControllerFacade marker = vn.getView();
				if( marker == controller ){
					return vn;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The container's own view comes first, then the views of its direct ViewStateNode children
	 * only; deeper descendants are left out. Through findSiblings the list therefore starts with
	 * the controller itself.
	 */
	public static List<ControllerFacade> collectNodes(ViewStateNode container){
		List<ControllerFacade> list = new ArrayList<ControllerFacade>();
		if( null == container )
			return list;
		
		list.add(container.getView());
		for(StateNode node: container.getChildren()){
			if(node instanceof ViewStateNode){
				list.add( ((ViewStateNode)node).getView());
			}
		}
		
		return list;
	}
	
	public static List<ControllerFacade> findSiblings(ControllerFacade controller){
		ViewStateNode container = NodeTraversal.findContainer(controller);
		if( null != container ){
			return collectNodes(container);
		}
		
		return new ArrayList<ControllerFacade>();
	}
}
