import React from 'react';
import { Route, Switch } from 'react-router-dom';
<#list entityNames as name>
import ${name} from './routes/${name}';
</#list>

export default ({ match }) => (
  <Switch>
<#list entityNames as name>
    <Route path={match.url + '/${name?uncap_first}'} component={${name}} />
</#list>
  </Switch>
);
